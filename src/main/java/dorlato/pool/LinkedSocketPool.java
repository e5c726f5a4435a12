/*
 * Keeps one lazily created pool of plain TCP sockets, with idle sockets in a LinkedList used as a
 * first-in, first-out queue. On the first getInstance it reads settings from a Unix path or, if
 * that file does not exist, from a Windows path. Its store then opens initConn sockets up front.
 * acquireSocket reuses the oldest idle socket or opens a new one under the maxConn cap. getSocket
 * retries with waits until a timeout, and releaseSocket appends the socket to the queue tail and
 * wakes waiters.
 */
package dorlato.pool;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;

public class LinkedSocketPool
{
	static final boolean enabled = false;

	private static LinkedSocketPool instance;
	private LinkedSocketStore store;

	private static String ip;
	private static int port;
	private static int initConn;

	private LinkedSocketPool()
	{
		loadProperties();
	}

	private void configure(Properties props)
	{
		ip = props.getProperty("nbca.ip");
		port = Integer.parseInt(props.getProperty("nbca.port"));
		initConn = Integer.parseInt(props.getProperty("nbca.initconn"));
		int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

		store = new LinkedSocketStore(maxConn);
	}

	public static synchronized LinkedSocketPool getInstance()
	{
		if(instance == null)
		{
			instance = new LinkedSocketPool();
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
		catch(FileNotFoundException e)
		{
			try
			{
				InputStream fis = new FileInputStream("c:/NBCA.Properties");
				props.load(fis);
				fis.close();
			}
			catch(Exception ee)
			{
				// If the fallback file also fails, configure is skipped and store stays null.
				return;
			}
		}
		catch(Exception e)
		{
			return;
		}
		// Reached when either file loaded without error.
		configure(props);
	}

	public int getActiveCount()
	{
		return store != null ? store.getActiveCount() : 0;
	}

	public Socket getSocket(int timeout)
	{
		return store != null ? store.waitForSocket(timeout) : null;
	}

	public void releaseSocket(Socket socket)
	{
		if(store != null)
			store.releaseSocket(socket);
	}

	public synchronized void closeAll()
	{
		store.closeAll();
	}

	public Socket acquireSocket()
	{
		return store != null ? store.acquireSocket() : null;
	}

	class LinkedSocketStore
	{
		private LinkedList freeSockets = new LinkedList();

		private int maxConn; // maximum number of allowable connections.
		private int activeCount; // the current number of active connections.

		public LinkedSocketStore(int maxConn)
		{
			this.maxConn = maxConn;
			initialize();
		}

		/* 초기 커넥션을 생성한다. */
		private void initialize()
		{
			// Failed connections are stored as null entries; acquireSocket skips them.
			for(int i = 0; i < LinkedSocketPool.initConn; i++)
			{
				Socket socket = createSocket();
				freeSockets.addLast(socket);
			}
			// activeCount starts at 0 because these sockets sit in the free list.
			activeCount = 0;
		}

		/**
		 * When no ip is configured it falls back to a fixed host and port. Any connection failure
		 * is swallowed silently and yields null.
		 */
		private Socket createSocket()
		{
			Socket socket = null;

			try
			{
				String tmpIP = LinkedSocketPool.ip;
				if(tmpIP == null)
				{
					tmpIP = "192.168.77.77";
					socket = new Socket(tmpIP, 777);
				}
				else
					socket = new Socket(tmpIP, LinkedSocketPool.port);
			}
			catch(Exception e)
			{
				socket = null;
			}
			return socket;
		}

		/**
		 * wait releases the monitor so releaseSocket can notify. After each wake-up, including one
		 * caused by an ignored interrupt, the elapsed time since entry decides whether to give up
		 * with null.
		 */
		public synchronized Socket waitForSocket(long timeout)
		{
			Socket socket;

			long deadline = new Date().getTime();

			while((socket = acquireSocket()) == null)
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
			return socket;
		}

		public synchronized void closeAll()
		{
			//LinkedList -> Array
			Object[] os = freeSockets.toArray();

			Socket socket = null;
			int l = os.length;
			for(int i = 0; i < l; i++)
			{
				try
				{
					socket = (Socket)os[i];
					if(socket != null)
						socket.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			//clear linkedlist
			freeSockets.clear();
		}

		public synchronized void releaseSocket(Socket socket)
		{
			// Appending at the tail while acquireSocket takes from the head rotates through idle
			// sockets, so each one is reused in turn.
			freeSockets.addLast(socket);
			activeCount--;
			notifyAll(); // wake up some of the thread calling aquireSocket
		}

		public synchronized Socket acquireSocket()
		{
			Socket socket = null;

			if(freeSockets.size() > 0)
			{
				// Takes the oldest idle socket; a null head is dropped and the next one is tried,
				// so [null, s1] yields s1 with activeCount raised by one.
				socket = (Socket)freeSockets.removeFirst();
				if(socket == null)
					return acquireSocket();
			}
			else if(maxConn == 0 || activeCount < maxConn)
			{
				socket = createSocket();
			}
			// Only a non-null result is counted. A new socket is opened only when the queue is
			// empty and maxConn is 0 or not yet reached; with maxConn 2 and 2 active, null is
			// returned and waitForSocket waits.
			if(socket != null)
				activeCount++;

			return socket;
		}

		public int getActiveCount()
		{
			return activeCount;
		}
	}
}
