/*
 * A TextView that counts down before a verification code can be requested again. start launches a
 * thread running run, which posts message 1 each second and message 0 when the count reaches zero.
 * VerifyHandler applies these on the thread that built the view: it disables clicks and shows the
 * count, then restores the prompt and clickability and calls the listener. The counter, isRun and
 * mThread are shared between that thread and callers of start and stop.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ok.coin.R;

/**
 * 验证码倒计时控件
 */
public class VerifyView extends TextView implements Runnable{
    /**
     * run takes one off the count per second, so after initTime's conversion this value is a
     * number of seconds, copied into mTimeCurrent by start.
     */
    private int mTimeInterval;                           //倒计时时间间隔
    private int mTimeCurrent;                            //当前倒计时时间
    private int mTimeUnitType;                           //倒计时时间单位
    public final int TIME_UNIT_TYPE_SECOND=1;            //秒倒计时
    public final int TIME_UNIT_TYPE_MINUTE=2;            //分倒计时
    public final int TIME_UNIT_TYPE_HOUR=4;              //时倒计时
    private final int TIME_INTERVAL_DEFAULT=60;          //默认倒计时间隔

    /**
     * The countdown thread clears this itself when the count runs out; isVerifying is cleared
     * later, when the handler processes message 0.
     */
    private boolean isRun;                               //倒计时线程是否在运行
    private boolean isVerifying;                         //控件倒计时是否开始

    private Thread mThread;                              //倒计时线程
    private Handler mHandler = new VerifyHandler();

    private VerifyListener listener;

    public VerifyView(Context context) {
        super(context);
        init(context,null);
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * 控件初始化
     * @param context 上下文环境
     */
    private void init(Context context,AttributeSet attributeSet){
        // With attributes, verifyInterval is given in verifyUnitType units and converted by
        // initTime; for example, interval 2 with unit 2 gives 120.
        if(attributeSet==null){
            mTimeInterval=TIME_INTERVAL_DEFAULT;
            mTimeUnitType=TIME_UNIT_TYPE_SECOND;
        }else{
            TypedArray array=context.obtainStyledAttributes(attributeSet, R.styleable.VerifyView);
            mTimeInterval=array.getInt(R.styleable.VerifyView_verifyInterval,TIME_INTERVAL_DEFAULT);
            mTimeUnitType=array.getInt(R.styleable.VerifyView_verifyUnitType,TIME_UNIT_TYPE_SECOND);
            array.recycle();
        }
        initTime(mTimeInterval);
        this.isVerifying=false;
    }

    /**
     * 初始化倒计时时间
     * @param interval 设置的实际时间数
     */
    private void initTime(int interval){
        // A non-positive value, or a unit type that matches no case such as 3, leaves the previous
        // interval unchanged.
        if(interval <= 0)return;
        switch (mTimeUnitType){
            case TIME_UNIT_TYPE_SECOND:
                this.mTimeInterval=interval;
                break;
            case TIME_UNIT_TYPE_MINUTE:
                this.mTimeInterval=interval*60;
                break;
            case TIME_UNIT_TYPE_HOUR:
                this.mTimeInterval=interval*60*60;
                break;
        }
    }

    /**
     *  外部设置倒计时时间
     * @param interval 设置的实际时间数
     */
    public void setTimeInterval(int interval){
        initTime(interval);
    }

    /**
     * 按时间单位换算倒计时时间间隔
     * @param type 倒计时时间单位类型1-秒，2-分钟，4-小时
     */
    public void setTimeUnitType(int type){
        // Any value from 1 to 4 passes, including 3, which has no constant.
        if(type < TIME_UNIT_TYPE_SECOND || type >TIME_UNIT_TYPE_HOUR)return;
        if(type==mTimeUnitType)return;
        // Scales by 60 raised to log2 of the unit ratio: going from 1 to 4 gives a ratio of 4,
        // log2 2, and a factor of 3600, so 60 becomes 216000. Going from 4 to 2 gives a factor of
        // 1/60, and the compound assignment truncates the result to int.
        this.mTimeInterval*=Math.pow(60,this.log((double)type/mTimeUnitType,2));
        this.mTimeUnitType=type;
    }


    private double log(double value, double base) {
        if(base == 0 || base == 1){
            throw new IllegalArgumentException("the base is invalid,can't be 0 or 1");
        }
        return Math.log(value)/Math.log(base);
    }

    /**
     * 获取倒计时的时间间隔
     * @return 当前倒计时的时间间隔
     */
    public int getTimeInterval(){
        return this.mTimeInterval;
    }

    /**
     * 获取倒计时时间的单位类型
     * @return 倒计时间单位类型
     */
    public int getTimeUnitType(){
        return this.mTimeUnitType;
    }

    @Override
    public void run() {
        Message msg;
        while(isRun){
            msg = Message.obtain();
            // With a count of 3, the view shows 3, 2 and 1 a second apart, and message 0 follows
            // about three seconds after start.
            if(mTimeCurrent<=0){
                isRun=false;
                msg.what=0;
                mHandler.sendMessage(msg);
                break;
            }
            msg.what=1;
            mHandler.sendMessage(msg);
            // SystemClock.sleep keeps sleeping through interrupts, so the interrupt from stop does
            // not shorten this wait.
            SystemClock.sleep(1000);
            // A thread that stop has let go of ends here, even if start has begun another meanwhile.
            if(mThread!=Thread.currentThread())break;
            mTimeCurrent--;
        }
    }

    /**
     * 当前控件有没有在使用
     *
     * @return true：正常，false: 停止
     */
    public boolean isRun(){
        return isRun;
    }

    /**
     * 倒计时开始
     */
    public void start(){
        // Ignored while a countdown runs; otherwise a new thread starts from the full interval.
        if(mThread==null||(mThread!=null&&!isRun)) {
            mThread = new Thread(this);
            isRun = true;
            this.mTimeCurrent = this.mTimeInterval;
            mThread.start();
            this.isVerifying=true;
        }
    }

    /**
     * 倒计时停止
     */
    public void stop(){
        // Unlike reaching zero, this posts no message 0, so the text keeps its last count,
        // isVerifying stays true and the listener is not called.
        if(mThread!=null&&isRun) {
            isRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * 是否正在计时
     */
    public boolean isVerifying(){
        return this.isVerifying;
    }

    public void setVerifyListener(VerifyListener listener){
        this.listener=listener;
    }

    public interface VerifyListener{
        void onResetState(boolean states);
    }

    private class VerifyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    setClickable(true);
                    setText(getResources().getString(R.string.str_get_verfy_code));
                    isVerifying=false;
                    if(listener!=null){
                        listener.onResetState(true);
                    }
                    break;
                case 1:
                    setClickable(false);
                    setText(getResources().getString(R.string.str_get_verfy_code_again,mTimeCurrent));
                    break;
            }
        }
    }

}
