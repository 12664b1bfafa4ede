/*
 * Counts down against a deadline on SystemClock.elapsedRealtime, calling onTick about every
 * countDownInterval milliseconds and onFinish once the deadline passes, all on the Handler created
 * with the timer.
 */
package com.vivo.sdkplugin;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {
    private final long millisInFuture;

    private final long countDownInterval;

    /**
     * Set by start; because each step recomputes the remaining time from this deadline, delays in
     * message delivery do not add up.
     */
    private long stopTimeInFuture;

    private boolean cancelled = false;

    /**
     * @param millisInFuture 倒计时总时间/ms，小于等于0直接触发结束
     * @param countDownInterval 每一次倒数的间隔时间/ms
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        this.cancelled = true;
        //直接移除消息
        this.handler.removeMessages(1);
    }

    /**
     * A zero or negative duration calls onFinish at once on the caller's thread with no onTick.
     * Otherwise the first message is sent immediately, so the first onTick reports nearly the full
     * duration unless it is shorter than one interval.
     */
    public final synchronized CountDownTimer start() {
        this.cancelled = false;
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            return this;
        } else {
            //记录结束时间
            this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
            //开始执行
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return this;
        }
    }

    public abstract void onTick(long millisUntilFinished);

    /**
     * 结束的时候自动调用
     */
    public abstract void onFinish();

    // 每countDownInterval毫秒回调一次onTick，剩余时间耗尽时回调onFinish
    //绑定创建时所在线程的Looper
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized(CountDownTimer.this) {
                if (CountDownTimer.this.cancelled) {
                    return;
                }

                //剩余时间
                long millisLeft = CountDownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0L) {
                    CountDownTimer.this.onFinish();
                } else if (millisLeft < CountDownTimer.this.countDownInterval) {
                    //剩余时间不足一个周期，延迟剩余时间后结束
                    this.sendMessageDelayed(this.obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    CountDownTimer.this.onTick(millisLeft);
                    long delay;
                    //计算下一次触发的延迟，onTick耗时超过一个周期时跳过错过的周期
                    for(delay = lastTickStart + CountDownTimer.this.countDownInterval - SystemClock.elapsedRealtime(); delay < 0L; delay += CountDownTimer.this.countDownInterval) {
                    }
                    this.sendMessageDelayed(this.obtainMessage(1), delay);
                }
                return;
            }
        }
    };
}
