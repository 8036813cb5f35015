/*
 * Runs a caller-supplied action once after a delay, or repeatedly at a fixed period, with the
 * action delivered on RxJava's io scheduler. Both setters store their subscription's Disposable in
 * one shared field from onSubscribe, and cancel() disposes whatever that field holds, so cancel()
 * stops only the most recently started work.
 */
package com.hq.car_uhf_service.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxTimer {

    /**
     * Handle of the most recently subscribed work, written by both setters and read by cancel.
     */
    private Disposable mDisposable = null;

    public void setTimerWork(long initialDelay, final RxAction rxAction) {
        Observable.timer(initialDelay, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    // This timer's own handle, kept so its completion can tell whether mDisposable
                    // still belongs to it.
                    private Disposable own;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        own = disposable;
                        mDisposable=disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        rxAction.action();
                    }

                    // A finished timer cancels the handle only while it is still its own, so a
                    // newer timer on this instance keeps running.
                    @Override
                    public void onError(Throwable throwable) {
                        if (mDisposable == own) cancel();
                    }

                    @Override
                    public void onComplete() {
                        if (mDisposable == own) cancel();
                    }
                });
    }

    /**
     * Runs the action after initialDelay ms and then every intervalTime ms until cancelled;
     * starting it replaces the handle that cancel acts on.
     */
    public void setIntervalWork(long initialDelay, long intervalTime, final RxAction rxAction) {
        Observable.interval(initialDelay, intervalTime,TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mDisposable=disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        rxAction.action();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });
    }

    public void cancel() {
        // Skips null and already-disposed handles, so calling it before any work is started, or
        // calling it twice, does nothing.
        if(mDisposable!=null&&!mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }

    public interface RxAction {
        void action();
    }
}
