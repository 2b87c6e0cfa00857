/*
 * Works out how long an SMS text is and how many parts it splits into. It first decides whether
 * the text fits the GSM 7-bit character set, which is held in two lookup vectors filled once in
 * the static block. isUnicode scans the text against both vectors. getTextLength and getPartCount
 * then take one of two paths. For 7-bit text they build a copy with char 27 inserted before each
 * extension character, so such characters count twice. For any other text they count plain chars.
 * The part limits are 160 for one part and 153 per part for 7-bit text, and 70 and 67 on the other
 * path.
 */
package net.taldatec.util;

import java.util.Vector;

public class SmsUtils
{

    /**
     * Characters that count as one unit in 7-bit text; membership is tested with Vector.contains,
     * a linear scan for each character checked.
     */
    private static final Vector<Character> GSM_BASIC_CHARACTERS = new Vector<>();
    /**
     * Characters that count as two units, because each gets char 27 put in front of it when the
     * length is worked out.
     */
    private static final Vector<Character> GSM_EXTENSION_CHARACTERS = new Vector<>();
    
    /**
     * Fills both vectors once at class load; a character missing from both sends the whole text
     * down the non-7-bit path, so adding or removing an entry changes the counts for every text
     * that contains it.
     */
    static
    {
	    GSM_BASIC_CHARACTERS.add('\n');
            GSM_BASIC_CHARACTERS.add('\r');
            GSM_BASIC_CHARACTERS.add((char) 27);
            GSM_BASIC_CHARACTERS.add(' ');
            GSM_BASIC_CHARACTERS.add('!');
            GSM_BASIC_CHARACTERS.add('\"');
            GSM_BASIC_CHARACTERS.add('#');
            GSM_BASIC_CHARACTERS.add('$');
            GSM_BASIC_CHARACTERS.add('%');
            GSM_BASIC_CHARACTERS.add('&');
            GSM_BASIC_CHARACTERS.add('\'');
            GSM_BASIC_CHARACTERS.add('(');
            GSM_BASIC_CHARACTERS.add(')');
            GSM_BASIC_CHARACTERS.add('*');
            GSM_BASIC_CHARACTERS.add('+');
            GSM_BASIC_CHARACTERS.add(',');
            GSM_BASIC_CHARACTERS.add('-');
            GSM_BASIC_CHARACTERS.add('.');
            GSM_BASIC_CHARACTERS.add('/');
            GSM_BASIC_CHARACTERS.add('0');
            GSM_BASIC_CHARACTERS.add('1');
            GSM_BASIC_CHARACTERS.add('2');
            GSM_BASIC_CHARACTERS.add('3');
            GSM_BASIC_CHARACTERS.add('4');
            GSM_BASIC_CHARACTERS.add('5');
            GSM_BASIC_CHARACTERS.add('6');
            GSM_BASIC_CHARACTERS.add('7');
            GSM_BASIC_CHARACTERS.add('8');
            GSM_BASIC_CHARACTERS.add('9');
            GSM_BASIC_CHARACTERS.add(':');
            GSM_BASIC_CHARACTERS.add(';');
            GSM_BASIC_CHARACTERS.add('<');
            GSM_BASIC_CHARACTERS.add('=');
            GSM_BASIC_CHARACTERS.add('>');
            GSM_BASIC_CHARACTERS.add('?');
            GSM_BASIC_CHARACTERS.add('@');
            GSM_BASIC_CHARACTERS.add('A');
            GSM_BASIC_CHARACTERS.add('B');
            GSM_BASIC_CHARACTERS.add('C');
            GSM_BASIC_CHARACTERS.add('D');
            GSM_BASIC_CHARACTERS.add('E');
            GSM_BASIC_CHARACTERS.add('F');
            GSM_BASIC_CHARACTERS.add('G');
            GSM_BASIC_CHARACTERS.add('H');
            GSM_BASIC_CHARACTERS.add('I');
            GSM_BASIC_CHARACTERS.add('J');
            GSM_BASIC_CHARACTERS.add('K');
            GSM_BASIC_CHARACTERS.add('L');
            GSM_BASIC_CHARACTERS.add('M');
            GSM_BASIC_CHARACTERS.add('N');
            GSM_BASIC_CHARACTERS.add('O');
            GSM_BASIC_CHARACTERS.add('P');
            GSM_BASIC_CHARACTERS.add('Q');
            GSM_BASIC_CHARACTERS.add('R');
            GSM_BASIC_CHARACTERS.add('S');
            GSM_BASIC_CHARACTERS.add('T');
            GSM_BASIC_CHARACTERS.add('U');
            GSM_BASIC_CHARACTERS.add('V');
            GSM_BASIC_CHARACTERS.add('W');
            GSM_BASIC_CHARACTERS.add('X');
            GSM_BASIC_CHARACTERS.add('Y');
            GSM_BASIC_CHARACTERS.add('Z');
            GSM_BASIC_CHARACTERS.add('_');
            GSM_BASIC_CHARACTERS.add('a');
            GSM_BASIC_CHARACTERS.add('b');
            GSM_BASIC_CHARACTERS.add('c');
            GSM_BASIC_CHARACTERS.add('d');
            GSM_BASIC_CHARACTERS.add('e');
            GSM_BASIC_CHARACTERS.add('f');
            GSM_BASIC_CHARACTERS.add('g');
            GSM_BASIC_CHARACTERS.add('h');
            GSM_BASIC_CHARACTERS.add('i');
            GSM_BASIC_CHARACTERS.add('j');
            GSM_BASIC_CHARACTERS.add('k');
            GSM_BASIC_CHARACTERS.add('l');
            GSM_BASIC_CHARACTERS.add('m');
            GSM_BASIC_CHARACTERS.add('n');
            GSM_BASIC_CHARACTERS.add('o');
            GSM_BASIC_CHARACTERS.add('p');
            GSM_BASIC_CHARACTERS.add('q');
            GSM_BASIC_CHARACTERS.add('r');
            GSM_BASIC_CHARACTERS.add('s');
            GSM_BASIC_CHARACTERS.add('t');
            GSM_BASIC_CHARACTERS.add('u');
            GSM_BASIC_CHARACTERS.add('v');
            GSM_BASIC_CHARACTERS.add('w');
            GSM_BASIC_CHARACTERS.add('x');
            GSM_BASIC_CHARACTERS.add('y');
            GSM_BASIC_CHARACTERS.add('z');

            GSM_BASIC_CHARACTERS.add('\u00A1');
            GSM_BASIC_CHARACTERS.add('£');//A3
            GSM_BASIC_CHARACTERS.add('\u00A4');
            GSM_BASIC_CHARACTERS.add('¥');//A5
            GSM_BASIC_CHARACTERS.add('§');//A7
            GSM_BASIC_CHARACTERS.add('¿');//BF
            GSM_BASIC_CHARACTERS.add('Ä');//C4

            GSM_BASIC_CHARACTERS.add('Å');//C5
            GSM_BASIC_CHARACTERS.add('Æ');//C6
            GSM_BASIC_CHARACTERS.add('Ç');//C7
            GSM_BASIC_CHARACTERS.add('É');//C9
            GSM_BASIC_CHARACTERS.add('Ñ');//D1
            GSM_BASIC_CHARACTERS.add('Ö');//D6
            GSM_BASIC_CHARACTERS.add('Ø');//D8
            GSM_BASIC_CHARACTERS.add('Ü');//DC
            GSM_BASIC_CHARACTERS.add('ß');//DF

            GSM_BASIC_CHARACTERS.add('à');//E0
            GSM_BASIC_CHARACTERS.add('ä');//E4
            GSM_BASIC_CHARACTERS.add('å');//E5
            GSM_BASIC_CHARACTERS.add('æ');//E6
            GSM_BASIC_CHARACTERS.add('è');//E8
            GSM_BASIC_CHARACTERS.add('é');//E9
            GSM_BASIC_CHARACTERS.add('ì');//EC
            GSM_BASIC_CHARACTERS.add('ñ');//F1
            GSM_BASIC_CHARACTERS.add('ò');//F2
            GSM_BASIC_CHARACTERS.add('ö');//F6
            GSM_BASIC_CHARACTERS.add('ø');//F8
            GSM_BASIC_CHARACTERS.add('ù');//F9
            GSM_BASIC_CHARACTERS.add('ü');//FC

            // extension table characters, sent with a preceding escape
            GSM_EXTENSION_CHARACTERS.add('\f');
            GSM_EXTENSION_CHARACTERS.add('[');
            GSM_EXTENSION_CHARACTERS.add('\\');
            GSM_EXTENSION_CHARACTERS.add(']');
            GSM_EXTENSION_CHARACTERS.add('^');
            GSM_EXTENSION_CHARACTERS.add('{');
            GSM_EXTENSION_CHARACTERS.add('|');
            GSM_EXTENSION_CHARACTERS.add('}');
            GSM_EXTENSION_CHARACTERS.add('~');
            GSM_EXTENSION_CHARACTERS.add('€');//20AC
    }

    /**
     * Returns true as soon as one char is in neither vector; an empty array gives false. Each char
     * is a UTF-16 unit, so a character outside the BMP is checked as two surrogate chars, neither
     * of which is in the vectors.
     */
    private static boolean isUnicode(char[] content )
    {
	boolean unicode = false;
	for (char c : content)
	{
	    if(!GSM_BASIC_CHARACTERS.contains(c) && !GSM_EXTENSION_CHARACTERS.contains(c))
	    {
		    unicode = true;
		    break;
	    }
	}
	return unicode;
    }
    
    
    /**
     * Returns the units the text occupies: the plain char count on the non-7-bit path, else the
     * count with extension characters doubled, so "a{b" gives 4. A null txt throws
     * NullPointerException from toCharArray.
     */
    public static int getTextLength(String txt)
    {
	char [] content = txt.toCharArray(); 
	final boolean unicode = isUnicode(content);

	if(unicode)
	{
		return content.length;
	}else
	{
		StringBuilder content7bit = new StringBuilder();
		for (char c : content)
	    	{
                    if(GSM_EXTENSION_CHARACTERS.contains(c))
                    {
                            content7bit.append((char) 27);
                    }
                    content7bit.append(c);
	    	}
		return content7bit.length();
	}
    }
    
    /**
     * Same check on a String; a null txt throws NullPointerException here as well.
     */
    public static boolean isUnicode(String txt)
    {
	return isUnicode(txt.toCharArray());
    }
    

    /**
     * 
     * @param txt text that will be contained within the message
     * @return amount of parts needed to send a message
     */
    public static int getPartCount(String txt)
    {
	// A null txt throws NullPointerException; an empty text takes the 7-bit path and gives 1.
	char [] content = txt.toCharArray(); 
	final boolean unicode = isUnicode(content);	
	if(!unicode)
	{
		// The same escape-expanded copy as in getTextLength; the slicing loop below consumes it.
		StringBuilder content7bit = new StringBuilder();
		for (char c : content)
		{
                    if(GSM_EXTENSION_CHARACTERS.contains(c))
                    {
                            content7bit.append((char) 27);
                    }
                    content7bit.append(c);
		}            		
		  
		if(content7bit.length() > 160)
		{
			// First estimate at 153 units per part, e.g. 200 units gives 2.
			int parts = (int) Math.ceil( content7bit.length() / 153d);
			
			// enough spare room in the last part to absorb escapes shifted by part boundaries
			final int free_chars = content7bit.length() - ((int) Math.floor( content7bit.length() / 153d)) * 153;
			// free_chars is the length mod 153, and the shortcut accepts the estimate when it is
			// at least the number of boundaries: 200 units gives 47 ≥ 1, so 2 parts. When the
			// length is an exact multiple of 153, free_chars is 0 and the loop always runs.
			if(free_chars >= parts - 1)
			{
				return parts;
			}
			
			
			// Exact count by slicing parts off one at a time. For 306 units with an escape at
			// index 152, the first part takes 152 units, leaving 154, which then splits 153 + 1,
			// giving 3 parts instead of 2.
			parts = 0;
			while(content7bit.length() > 0)
			{
				parts ++;
				// an escape sequence must not be split across two parts
				if(content7bit.length() >= 152 && content7bit.charAt(152) == (char) 27)
				{
					content7bit.delete(0, 152);
				}else
				{
					// StringBuilder.delete clamps the end index to the length, so the last short
					// part empties the builder and ends the loop.
					content7bit.delete(0, 153);
				}
			}
			return parts;
		}else
		{
			return 1;
		}
	}else
	{
		// The non-7-bit path counts raw chars: up to 70 fit in one part, and beyond that 67 fit in
		// each, so 71 gives 2 and 135 gives 3.
		if(content.length > 70)
		{
			return (int) Math.ceil( content.length / 67d);
		}else
		{
			return 1;
		}
	}
	
    }    
    
}
