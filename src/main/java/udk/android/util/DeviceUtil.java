/*
 * Static helpers that read the Android runtime and device state: Java heap figures from Runtime,
 * system memory from ActivityManager, free storage from StatFs, and CPU or model checks from Build
 * fields. Every MB variant divides its byte figure by 1048576 in integer division, so any fraction
 * is dropped. No state is kept, so each call reads fresh values.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.view.ViewConfiguration;

public class DeviceUtil {
	
	/**
	 * Counts only the free part of the heap already allocated, not the room left up to the heap
	 * limit.
	 */
	public static long getAvailJavaHeapMemory() {
		return Runtime.getRuntime().freeMemory();
	}
	
	public static long getAvailJavaHeapMemoryMB() {
		return getAvailJavaHeapMemory() / (1024 * 1024);
	}
	
	/**
	 * Bytes the system reports as available; the context serves only to reach the activity
	 * service.
	 */
	public static long getAvailMemory(Context ctx) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		am.getMemoryInfo(memoryInfo);
		
		return memoryInfo.availMem;
	}
	
	public static long getAvailMemoryMB(Context ctx) {
		return getAvailMemory(ctx) / (1024 * 1024);
	}
	
	@SuppressLint("NewApi")
	public static long getAvailableStorageSpace(String path) {
		StatFs sFs = new StatFs(path);
		
		long enabledSpace;
		
		// From API 18 the long getters are used; older versions widen both ints to long before
		// multiplying, so 3,000,000 blocks of 4096 bytes give 12,288,000,000 instead of
		// overflowing int.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			enabledSpace = sFs.getAvailableBlocksLong() * sFs.getBlockSizeLong();
		} else {
			enabledSpace = ((long)sFs.getAvailableBlocks() * (long)sFs.getBlockSize());
		}
		
		return enabledSpace;
	}
	
	public static long getAvailableStorageSpaceMB(String path) {
		return getAvailableStorageSpace(path) / (1024 * 1024);
	}
	
	/**
	 * Per-app heap limit in megabytes, as ActivityManager reports it.
	 */
	public static int getMemoryClass(Context ctx) {
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		return am.getMemoryClass();
	}
	
	public static long getTotalJavaHeapMemory() {
		return Runtime.getRuntime().totalMemory();
	}
	
	public static long getTotalJavaHeapMemoryMB() {
		return getTotalJavaHeapMemory() / (1024 * 1024);
	}
	
	@SuppressLint("NewApi")
	public static long getTotalMemoryMBSDK16(Context ctx) {
		return getTotalMemorySDK16(ctx) / (1024 * 1024);
	}
	
	@SuppressLint("NewApi")
	public static long getTotalMemorySDK16(Context ctx) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		
		am.getMemoryInfo(memoryInfo);
		
		return memoryInfo.totalMem;
	}
	
	public static long getUsingJavaHeapMemory() {
		// Used heap is the allocated heap minus its free part, for example 48 MB total and 10 MB
		// free give 38 MB.
		return getTotalJavaHeapMemory() - getAvailJavaHeapMemory();
	}
	
	public static long getUsingJavaHeapMemoryMB() {
		return getUsingJavaHeapMemory() / (1024 * 1024);
	}
	
	public static long getUsingMemoryMBSDK16(Context ctx) {
		return getUsingMemorySDK16(ctx) / (1024 * 1024);
	}
	
	public static long getUsingMemorySDK16(Context ctx) {
		// Total and available memory come from two separate queries, so the two readings may be
		// taken at slightly different moments.
		return getTotalMemorySDK16(ctx) - getAvailMemory(ctx);
	}
	
	@SuppressLint("NewApi")
	public static boolean hasHardwareKeySDK14(Context ctx) {
    	return ViewConfiguration.get(ctx).hasPermanentMenuKey();
    }
	
	public static boolean is64bit() {
		String arch = System.getProperty("os.arch");
		
		// Any architecture name containing "64", such as "aarch64" or "x86_64", counts; a missing
		// property gives false.
		return arch == null ? false : (arch.indexOf("64") >= 0);
	}
	
	public static boolean isNookColor() {
		return "zoom2".equals(Build.DEVICE) && ("LogicPD".equals(Build.MANUFACTURER) || "BarnesAndNoble".equals(Build.MANUFACTURER));
	}
	
	public static boolean isMips() {
		// Lower-casing makes the prefix test ignore case.
		return Build.CPU_ABI != null && Build.CPU_ABI.toLowerCase().startsWith("mips");
	}
	
	public static boolean isSamsungNote10old() {
		String[] models = {"SHV-E230", "SHW-M480", "GT-N80"};
		
		// Returns true as soon as either the product or the model name starts with one of the
		// listed prefixes; both fields are checked because either one may carry it.
		for(int i = 0;i < models.length;i++) {
			if(Build.PRODUCT != null && Build.PRODUCT.startsWith(models[i]))
				return true;
			
			if(Build.MODEL != null && Build.MODEL.startsWith(models[i]))
				return true;
		}
		
		return false;
	}
	
	public static boolean isX86() {
		return Build.CPU_ABI != null && Build.CPU_ABI.toLowerCase().startsWith("x86");
	}
}
