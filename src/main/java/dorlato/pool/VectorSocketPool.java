/*
 * Keeps one lazily created pool of plain TCP sockets that reads settings from a properties file
 * and opens initConn sockets when its store is built. Idle sockets sit in a Vector used as a
 * stack. acquireSocket reuses the most recently released socket or, when none is idle, opens a new
 * one under the maxConn cap. getSocket retries with waits until a timeout, and releaseSocket
 * pushes the socket back and wakes waiters.
 */
package dorlato.pool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class VectorSocketPool
{
	static final boolean enabled = false;

	private static VectorSocketPool instance;
	private VectorSocketStore store;

	private static String ip;
	private static int port;
	private static int initConn;

	private VectorSocketPool()
	{
		loadProperties();
	}

	private void configure(Properties props)
	{
		ip = props.getProperty("nbca.ip");
		port = Integer.parseInt(props.getProperty("nbca.port"));
		initConn = Integer.parseInt(props.getProperty("nbca.initconn"));
		int maxConn = Integer.parseInt(props.getProperty("nbca.maxconn"));

		store = new VectorSocketStore(maxConn);
	}

	public static synchronized VectorSocketPool getInstance()
	{
		if(instance == null)
		{
			instance = new VectorSocketPool();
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
			// Returning before configure leaves store null, so the guarded accessors return null
			// or 0.
			return;
		}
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

	class VectorSocketStore
	{
		private Vector freeSockets = new Vector();

		private int maxConn; // maximum number of allowable connections.
		private int activeCount; // the current number of active connections.

		public VectorSocketStore(int maxConn)
		{
			this.maxConn = maxConn;
			initialize();
		}

		/* 초기 커넥션을 생성한다. */
		private void initialize()
		{
			// A failed connection is stored as a null entry, which acquireSocket later skips.
			for(int i = 0; i < VectorSocketPool.initConn; i++)
			{
				Socket socket = createSocket();
				freeSockets.addElement(socket);
			}
			// Idle sockets in the free list are not counted as active; acquiring them counts them.
			activeCount = 0;
		}

		/**
		 * When no ip is configured it falls back to a fixed host and port. Any failure, including
		 * setting an option, yields null.
		 */
		private Socket createSocket()
		{
			Socket socket = null;

			try
			{
				if(ip == null)
				{
					socket = new Socket("192.168.77.77", 777);
				}
				else
					socket = new Socket(ip, port);
				// Disables Nagle's algorithm so small writes are sent without waiting to be
				// batched.
				socket.setTcpNoDelay(true);
				socket.setReuseAddress(true);
			}
			catch(Exception e)
			{
				socket = null;
			}
			return socket;
		}

		/**
		 * wait releases the monitor so releaseSocket can notify. After each wake-up the elapsed
		 * time since entry decides whether to give up with null.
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
			// Null placeholders from failed startup connects are skipped rather than closed.
			Enumeration fs = freeSockets.elements();
			int i = 0;

			Socket socket;

			while(fs.hasMoreElements())
			{
				try
				{
					socket = (Socket)fs.nextElement();
					if(socket != null)
						socket.close();

					i++;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}

			//clear vector
			freeSockets.removeAllElements();
		}

		public synchronized void releaseSocket(Socket socket)
		{
			freeSockets.addElement(socket);
			activeCount--;
			notifyAll(); // wake up some of the thread calling aquireSocket
		}

		public synchronized Socket acquireSocket()
		{
			Socket socket = null;

			if(freeSockets.size() > 0)
			{
				// Takes the last element, so the most recently released socket is reused first.
				socket = (Socket)freeSockets.remove(freeSockets.size() - 1);
				// Recursion drops null placeholders; [s1, null] yields s1 on the second call.
				if(socket == null)
					return acquireSocket();
			}
			else if(maxConn == 0 || activeCount < maxConn)
			{
				socket = createSocket();
			}
			// The cap is checked only when no idle socket exists, with maxConn 0 meaning no cap.
			// Only a non-null result raises activeCount.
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
