package net.taldatec.util;

import java.util.Vector;

/**
 * Sizes an SMS text. Text made only of GSM alphabet characters is counted in septets; any other
 * character switches the whole text to UTF-16 counting.
 */
public class SmsUtils
{

    /**
     * Characters that take one septet. (char) 27 is listed so that escapes already in the text
     * count as one septet each.
     */
    private static final Vector<Character> GSM_BITS = new Vector<>();
    /**
     * Extension characters. Each costs two septets, because an escape (char) 27 is placed before
     * it.
     */
    private static final Vector<Character> GSM_TEXT = new Vector<>();
    
    static
    {
	    GSM_BITS.add('\n');
            GSM_BITS.add('\r');
            GSM_BITS.add((char) 27);
            GSM_BITS.add(' ');
            GSM_BITS.add('!');
            GSM_BITS.add('\"');
            GSM_BITS.add('#');
            GSM_BITS.add('$');
            GSM_BITS.add('%');
            GSM_BITS.add('&');
            GSM_BITS.add('\'');
            GSM_BITS.add('(');
            GSM_BITS.add(')');
            GSM_BITS.add('*');
            GSM_BITS.add('+');
            GSM_BITS.add(',');
            GSM_BITS.add('-');
            GSM_BITS.add('.');
            GSM_BITS.add('/');
            GSM_BITS.add('0');
            GSM_BITS.add('1');
            GSM_BITS.add('2');
            GSM_BITS.add('3');
            GSM_BITS.add('4');
            GSM_BITS.add('5');
            GSM_BITS.add('6');
            GSM_BITS.add('7');
            GSM_BITS.add('8');
            GSM_BITS.add('9');
            GSM_BITS.add(':');
            GSM_BITS.add(';');
            GSM_BITS.add('<');
            GSM_BITS.add('=');
            GSM_BITS.add('>');
            GSM_BITS.add('?');
            GSM_BITS.add('@');
            GSM_BITS.add('A');
            GSM_BITS.add('B');
            GSM_BITS.add('C');
            GSM_BITS.add('D');
            GSM_BITS.add('E');
            GSM_BITS.add('F');
            GSM_BITS.add('G');
            GSM_BITS.add('H');
            GSM_BITS.add('I');
            GSM_BITS.add('J');
            GSM_BITS.add('K');
            GSM_BITS.add('L');
            GSM_BITS.add('M');
            GSM_BITS.add('N');
            GSM_BITS.add('O');
            GSM_BITS.add('P');
            GSM_BITS.add('Q');
            GSM_BITS.add('R');
            GSM_BITS.add('S');
            GSM_BITS.add('T');
            GSM_BITS.add('U');
            GSM_BITS.add('V');
            GSM_BITS.add('W');
            GSM_BITS.add('X');
            GSM_BITS.add('Y');
            GSM_BITS.add('Z');
            GSM_BITS.add('_');
            GSM_BITS.add('a');
            GSM_BITS.add('b');
            GSM_BITS.add('c');
            GSM_BITS.add('d');
            GSM_BITS.add('e');
            GSM_BITS.add('f');
            GSM_BITS.add('g');
            GSM_BITS.add('h');
            GSM_BITS.add('i');
            GSM_BITS.add('j');
            GSM_BITS.add('k');
            GSM_BITS.add('l');
            GSM_BITS.add('m');
            GSM_BITS.add('n');
            GSM_BITS.add('o');
            GSM_BITS.add('p');
            GSM_BITS.add('q');
            GSM_BITS.add('r');
            GSM_BITS.add('s');
            GSM_BITS.add('t');
            GSM_BITS.add('u');
            GSM_BITS.add('v');
            GSM_BITS.add('w');
            GSM_BITS.add('x');
            GSM_BITS.add('y');
            GSM_BITS.add('z');

            GSM_BITS.add('\u00A1');
            GSM_BITS.add('£');//A3
            GSM_BITS.add('\u00A4');
            GSM_BITS.add('¥');//A5
            GSM_BITS.add('§');//A7
            GSM_BITS.add('¿');//BF
            GSM_BITS.add('Ä');//C4

            GSM_BITS.add('Å');//C5
            GSM_BITS.add('Æ');//C6
            GSM_BITS.add('Ç');//C7
            GSM_BITS.add('É');//C9
            GSM_BITS.add('Ñ');//D1
            GSM_BITS.add('Ö');//D6
            GSM_BITS.add('Ø');//D8
            GSM_BITS.add('Ü');//DC
            GSM_BITS.add('ß');//DF

            GSM_BITS.add('à');//E0
            GSM_BITS.add('ä');//E4
            GSM_BITS.add('å');//E5
            GSM_BITS.add('æ');//E6
            GSM_BITS.add('è');//E8
            GSM_BITS.add('é');//E9
            GSM_BITS.add('ì');//EC
            GSM_BITS.add('ñ');//F1
            GSM_BITS.add('ò');//F2
            GSM_BITS.add('ö');//F6
            GSM_BITS.add('ø');//F8
            GSM_BITS.add('ù');//F9
            GSM_BITS.add('ü');//FC

            // extension table characters, sent with a preceding escape
            GSM_TEXT.add('\f');
            GSM_TEXT.add('[');
            GSM_TEXT.add('\\');
            GSM_TEXT.add(']');
            GSM_TEXT.add('^');
            GSM_TEXT.add('{');
            GSM_TEXT.add('|');
            GSM_TEXT.add('}');
            GSM_TEXT.add('~');
            GSM_TEXT.add('€');//20AC
    }

    /**
     * One character outside both lists is enough to return true. An empty array returns false.
     * Each lookup is a linear scan of a Vector.
     */
    private static boolean isUnicode(char[] content )
    {
	boolean unicode = false;
	for (char c : content)
	{
	    Character character = (Character)c;
	    if(!GSM_BITS.contains(character) && !GSM_TEXT.contains(character))
	    {
		    unicode = true;
		    break;
	    }
	}
	return unicode;
    }
    
    
    /**
     * For GSM text, extension characters count twice, so "a{" gives 3. Otherwise the result is the
     * UTF-16 char count, and a non-BMP character counts 2. A null txt throws.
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
                    Character character = (Character)c;
                    if(GSM_TEXT.contains(character))
                    {
                            content7bit.append((char) 27);
                    }
                    content7bit.append(c);
	    	}
		return content7bit.length();
	}
    }
    
    public static boolean isUnicode(String txt)
    {
	char [] content = txt.toCharArray(); 
	final boolean unicode = isUnicode(content);
	return unicode;
    }
    

    /**
     * 
     * @param txt text that will be contained within the message
     * @return amount of parts needed to send a message
     */
    public static int getPartCount(String txt)
    {
	char [] content = txt.toCharArray(); 
	final boolean unicode = isUnicode(content);	
	if(!unicode)
	{
		StringBuilder content7bit = new StringBuilder();
		for (char c : content)
		{
                    Character character = (Character)c;
                    if(GSM_TEXT.contains(character))
                    {
                            content7bit.append((char) 27);
                    }
                    content7bit.append(c);
		}            		
		  
		// A single message holds up to 160 septets. In a multipart message each part holds 153,
		// because the rest of the part carries the concatenation header.
		if(content7bit.length() > 160)
		{
			// For example, 320 septets give ceil(320/153) = 3.
			int parts = (int) Math.ceil( content7bit.length() / 153d);
			
			// enough spare room in the last part to absorb escapes shifted by part boundaries
			final int free_chars = content7bit.length() - ((int) Math.floor( content7bit.length() / 153d)) * 153;
			if(free_chars >= parts - 1)
			{
				return parts;
			}
			
			
			parts = 0;
			// Parts are cut from the front. Every pass removes at least one character, and delete
			// past the end stops at the length, so the loop always ends.
			while(content7bit.length() > 0)
			{
				parts ++;
				// an escape sequence must not be split across two parts
				if(content7bit.length() >= 152 && content7bit.charAt(152) == (char) 27)
				{
					content7bit.delete(0, 152);
				}else
				{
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
		// In UTF-16 mode a single message holds 70 chars, and each part of a multipart message
		// holds 67. For example, 71 chars give ceil(71/67) = 2.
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
