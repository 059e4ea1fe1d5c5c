/*
 * Exposes the runtime's maximum heap size through a static helper.
 */
package com.belrimex.seventeenload.util.ReadSystemMemoryUtil;

import android.content.Context;

public class SystemMemoryUtil {
    
    
    /**获取虚拟机可使用的最大内存大小*/
    public static long getAvailMemory(Context context){
        // The value is in bytes and is a ceiling, not currently free memory.
        return Runtime.getRuntime().maxMemory();
    }
    
    
    
    
}
