/*
 * Holds one app-wide event stream. post pushes a bean into a serialized publish processor, and
 * each subscriber obtained from toFlowable receives only beans posted after it subscribed,
 * filtered to the requested type.
 */
package com.calbenor.ble.mgsmart.entity.bus;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * 事件总线监听，单例
 */

public class RxBus {

    private final FlowableProcessor<BusBean> mBus;

    private RxBus() {
        // toSerialized lets post be called from several threads at once without breaking the
        // processor's one-signal-at-a-time rule.
        mBus = PublishProcessor.<BusBean>create().toSerialized();
    }

    private static class Holder {
        private static final RxBus BUS = new RxBus();
    }

    public static RxBus get() {
        return RxBus.Holder.BUS;
    }

    public void post(BusBean event) {
        mBus.onNext(event);
    }

    public <T> Flowable<T> toFlowable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }

    public Flowable<BusBean> toFlowable() {
        return mBus.ofType(BusBean.class);
    }

    public boolean hasSubscribers() {
        return mBus.hasSubscribers();
    }

}
