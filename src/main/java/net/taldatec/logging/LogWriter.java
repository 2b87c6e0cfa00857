/*
 * Runs as a background thread that appends queued log messages and exception traces to a
 * per-container daily file under the catalina.base logs directory. Callers on any thread use the
 * log overloads to add a LogEntry to the shared queue and wake the writer. run waits on that
 * queue, drains entries in arrival order and writes each one. shutdown sets the stop flag and
 * wakes the writer, which first writes whatever is still queued and then writes a closing line.
 */
package net.taldatec.logging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogWriter extends Thread implements ILog
{
	/**
	 * Both formats are used only inside run, on the writer thread: fileFormat dates the file name
	 * and logFormat stamps each line with time of day.
	 */
	private final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat logFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	
	private String container;
	private boolean stop = false;
	/**
	 * Shared between callers and the writer thread; every read and write of it synchronizes on the
	 * list itself.
	 */
	private List<LogEntry> queue = new ArrayList<LogEntry>();
	
	public LogWriter(String container)
	{
		this.container = container;
	}
	
	public void run()
	{
		// run needs the catalina.base property; if it is unset, new File(null) throws
		// NullPointerException and the thread ends without writing anything.
		File base = new File(System.getProperty("catalina.base"));
		System.err.println("System.getProperty(\"catalina.base\"): "+System.getProperty("catalina.base"));
		File dir = new File(base, "logs");
		dir.mkdirs();
		// The name is fixed once at startup, so container "shop" gives shop.<yyyy-MM-dd>.log for
		// the start day, even if the writer keeps running past midnight.
		Path path=(new File(dir,container+"."+fileFormat.format(new Date())+".log").toPath());
		try
		{
			// Each write opens, appends and closes the file, and CREATE makes the file on the
			// first write.
			Files.write(path,("["+logFormat.format(new Date())+"] Log Writer startup"+System.lineSeparator()).getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
		} catch (IOException ioex)
		{
			ioex.printStackTrace();
		}
		while (true)
		{
			try
			{
				synchronized (queue)
				{
					// Waits only on an empty queue before stop. Adds, shutdown's notify and this
					// check all hold the queue lock, so no entry or stop is missed.
					if (queue.isEmpty() && !stop)
					{
						try
						{
							// An interrupt is ignored; the checks below decide whether to write,
							// stop or wait again.
							queue.wait();
						} catch (InterruptedException iex)
						{

						}
					}
					// Once stop is seen, the loop ends when the queue is drained.
					if (stop && queue.isEmpty()) break;
					// The whole batch is written while the lock is held, so log calls block until
					// the file writes finish.
					while (!queue.isEmpty())
					{
						// Removing from the head keeps entries in the order they were logged.
						LogEntry entry = queue.remove(0);
						if (entry.getMessage() != null)
							Files.write(path,("["+logFormat.format(new Date())+"] "+entry.getMessage()+System.lineSeparator()).getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
						if (entry.getThrowable() != null) 
						{
							
							// The throwable's message goes on one line, then one indented line per
							// frame of its own stack trace; causes are not printed.
							Files.write(path,("["+logFormat.format(new Date())+"] "+entry.getThrowable().getMessage()+System.lineSeparator()).getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
							for (StackTraceElement e: entry.getThrowable().getStackTrace())
							{
								Files.write(path,(".  .  .  . \t"+e.toString()+System.lineSeparator()).getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE);								
							}
						}
					}
				}
			} catch (IOException ioex)
			{
				// The entry being written is already off the queue, so it is lost; the rest stay
				// queued and are written on the next pass.
				ioex.printStackTrace();
			}
		}
		try
		{
			// Reached only through the break, after stop is seen with an empty queue.
			Files.write(path,("["+logFormat.format(new Date())+"] Log Writer shutdown"+System.lineSeparator()).getBytes(), StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
		} catch (IOException ioex)
		{
			ioex.printStackTrace();
		}
	}
	
	
	/**
	 * Each overload only queues and notifies; the file I/O happens later on the writer thread.
	 */
	public void log(String msg)
	{
		LogEntry entry = new LogEntry(msg, null);
		synchronized (queue)
		{
			queue.add(entry);
			queue.notifyAll();
		}
	}
	
	public void log(Throwable t)
	{
		LogEntry entry = new LogEntry(null, t);
		synchronized (queue)
		{
			queue.add(entry);
			queue.notifyAll();
		}
	}
	
	public void log(String msg, Throwable t)
	{
		LogEntry entry = new LogEntry(msg, t);
		synchronized (queue)
		{
			queue.add(entry);
			queue.notifyAll();
		}
	}

	/**
	 * Entries already queued are still written before the writer ends; this method returns without
	 * waiting for that.
	 */
	public void shutdown()
	{
		stop = true;
		synchronized (queue)
		{
			queue.notifyAll();
		}
	}
}
