/*
 * Estimates the server's current time in seconds from the local clock. initStartTime records the
 * offset between local and server seconds and also stores the server value. getServerTime
 * subtracts that offset from the current local seconds.
 */
package com.cyrivia.otc.util;

public class TimeUtils {
    public static  TimeUtils instance = null;
    private long startTime;
    private long currentTime;
    private long distance;

    private TimeUtils(){

    }

    public static TimeUtils get(){
        if(instance == null){
            instance = new TimeUtils();
        }
        return instance;
    }

    public void initStartTime(long serverTime){
         // For example, local 1000 and server 990 give a distance of 10, so when the local clock
         // reads 1060, getServerTime returns 1050.
         distance =(System.currentTimeMillis()/1000)-serverTime;
         PreferenceUtil.get().putServerTime(serverTime);
    }

    /**
     * distance is kept only in memory. Before initStartTime is called it is 0 and the local time
     * is returned; the stored server time is only logged.
     */
    public long getServerTime(){
        currentTime = System.currentTimeMillis()/1000;
        LogUtil.i("  get serverTime "+PreferenceUtil.get().getServerTime());
        LogUtil.i("  local distance time "+distance +"  -- "+currentTime+ " create time -> "+(currentTime-distance));
        return  currentTime - distance;
    }
}
