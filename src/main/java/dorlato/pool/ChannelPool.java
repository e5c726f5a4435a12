/*
 * Keeps one lazily created pool that reads connection settings from a properties file and hands
 * out blocking NIO socket channels to the configured host and port. getInstance builds the pool.
 * Its constructor loads the file and, only if loading succeeds, fills the shared static address
 * fields and builds the inner ChannelStore, which opens initConn channels up front. Callers take a
 * channel with acquireChannel, which does not wait, or with getChannel, which waits up to a
 * timeout. They return it with releaseChannel, which puts it back on the free list and wakes
 * waiting threads. If the file cannot be read, store stays null and the accessors that check it
 * return null or 0.
 */
package dorlato.pool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//channel pool
public class ChannelPool
{
	static final boolean enabled = false;

	private static ChannelPool instance;
	private ChannelStore store;

	private static String ip;
	private static int port;
	private static int initConn;

	/**
	 * Resolved once in configure and shared by every createChannel call; it stays unset if the
	 * host lookup fails.
	 */
	private static InetSocketAddress address;

	private ChannelPool()
	{
		loadProperties();
	}

	private void configure(Properties props)
	{
		ip = props.getProperty("nbca.ip");
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric key, and that
		// exception escapes through getInstance, because loadProperties only guards the file read.
		port = Integer.parseInt(props.getProperty("nbca.port"));
		try
		{
			address = new InetSocketAddress(InetAddress.getByName(ip),
					port);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		initConn = Integer.parseInt(props.getProperty("nbca.initconn"));
		// A value of 0 lifts the cap in acquireChannel.
		int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

		store = new ChannelStore(maxConn);
	}

	/**
	 * Synchronized so that threads racing on the first call still create only one instance.
	 */
	public static synchronized ChannelPool getInstance()
	{
		if(instance == null)
		{
			instance = new ChannelPool();
		}
		return instance;
	}

	private void loadProperties()
	{
		Properties props = new Properties();

		try
		{
			InputStream fis = new FileInputStream("/etc/BTW/NBCA.Properties");
			props.load(fis);
			fis.close();
		}
		catch(Exception e)
		{
			// Returning before configure leaves store null.
			return;
		}
		configure(props);
	}

	public int getActiveCount()
	{
		return store != null ? store.getActiveCount() : 0;
	}

	public SocketChannel getChannel(int timeout)
	{
		return store != null ? store.waitForChannel(timeout) : null;
	}

	public void releaseChannel(SocketChannel channel)
	{
		if(store != null)
			store.releaseChannel(channel);
	}

	public SocketChannel acquireChannel()
	{
		return store != null ? store.acquireChannel() : null;
	}

	public synchronized void closeAll()
	{
		store.closeAll();
	}

	/**
	 * Idle channels live in freeChannels, used as a stack; activeCount counts channels handed out
	 * and not yet released.
	 */
	class ChannelStore
	{
		private Vector freeChannels = new Vector();
		private int maxConn; // maximum number of allowable connections.
		private int activeCount; // the current number of active connections.

		public ChannelStore(int maxConn)
		{
			this.maxConn = maxConn;
			initialize();
		}

		private SocketChannel createChannel()
		{
			SocketChannel csc = null;
			try
			{
				// A null ip means the file had no nbca.ip key, so no connection is attempted.
				if(ip != null)
				{
					csc = SocketChannel.open();
					csc.connect(address);
					return csc;
				}
				else
					return null;
			}
			catch(Exception e)
			{
				// Closes a channel that was opened but failed to connect before returning null.
				if(csc != null)
				{
					try
					{
						csc.close();
					}
					catch(IOException ce)
					{
					}
				}
				return null;
			}
		}

		/* 초기 커넥션을 생성한다. */
		private void initialize()
		{
			// A failed connection is stored as a null entry, which acquireChannel later skips.
			for(int i = 0; i < initConn; i++)
			{
				SocketChannel channel = createChannel();
				freeChannels.addElement(channel);
			}
			// Initial channels sit in the free list and are not counted as active.
			activeCount = 0;
		}

		/**
		 * wait releases this store's monitor so releaseChannel can run and notify. After each
		 * wake-up the time elapsed since entry is compared to timeout. With timeout 500, a wake-up
		 * at 200 ms that still finds no channel waits again, while a check at 500 ms or later
		 * returns null.
		 */
		public synchronized SocketChannel waitForChannel(long timeout)
		{
			SocketChannel channel;
			long deadline = new Date().getTime();

			while((channel = acquireChannel()) == null)
			{
				try
				{
					wait(timeout);
				}
				catch(InterruptedException e)
				{
				}

				if((new Date().getTime() - deadline) >= timeout)
					return null;
			}
			return channel;
		}

		public synchronized void closeAll()
		{
			Enumeration fs = freeChannels.elements();
			int i = 0;

			SocketChannel channel;

			while(fs.hasMoreElements())
			{
				try
				{
					channel = (SocketChannel)fs.nextElement();
					if(channel != null)
						channel.close();

					i++;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			//clear vector
			freeChannels.removeAllElements();
		}

		public synchronized void releaseChannel(SocketChannel channel)
		{
			freeChannels.addElement(channel);
			activeCount--;
			notifyAll(); // wake up some of the threads waiting for a channel
		}

		public synchronized SocketChannel acquireChannel()
		{
			SocketChannel channel = null;

			if(freeChannels.size() > 0)
			{
				// Takes the last element, so the most recently released channel is reused first.
				channel = (SocketChannel)freeChannels.remove(freeChannels.size() - 1);
				// Recursion drops null placeholders; for example, a free list of [ch, null, null]
				// yields ch after two recursive calls.
				if(channel == null)
					return acquireChannel();
			}
			else if(maxConn == 0 || activeCount < maxConn)
				channel = createChannel();

			// A new channel is opened only when the free list is empty and the cap allows it; for
			// example, maxConn 3 with 3 active returns null.
			if(channel != null)
				activeCount++;

			return channel;
		}

		public int getActiveCount()
		{
			return activeCount;
		}
	}
}
