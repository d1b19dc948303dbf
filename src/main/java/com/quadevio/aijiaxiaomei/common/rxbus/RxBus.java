/*
 * Events posted from any thread pass through one serialized subject. Each registOnUiThread call
 * builds a stream that keeps only TagEvent items with a matching tag, unwraps the payload and
 * delivers it on the main thread. Because the subject is a PublishSubject, a subscriber receives
 * only the events posted after it subscribes.
 */
package com.quadevio.aijiaxiaomei.common.rxbus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 按标签收发的事件总线 (RxJava 1).
 * postEvent(tag, event) 发出事件; registOnUiThread(tag) 得到只含该标签事件的 Observable, 在主线程交付.
 * 只带标签发出的事件, 其内容就是标签字符串本身.
 */
public class RxBus {

    /**
     * volatile, so the double-checked locking in getDefault publishes a fully built instance.
     */
    private static volatile RxBus defaultInstance;

    /**
     * SerializedSubject keeps concurrent onNext calls from different threads from reaching the
     * PublishSubject at the same time.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void postEvent(String tag) {
        postEvent(tag, tag);
    }

    public void postEvent(String tag, Object event) {
        bus.onNext(new TagEvent(tag, event));
    }

    public Observable<Object> registOnUiThread(final String tag) {
        return bus.ofType(TagEvent.class)
                .filter(new Func1<TagEvent, Boolean>() {
                    @Override
                    public Boolean call(TagEvent tagEvent) {
                        // The registered tag is the receiver of equals, so it must be non-null; an
                        // event posted with a null tag never matches.
                        return tag.equals(tagEvent.tag);
                    }
                })
                .map(new Func1<TagEvent, Object>() {
                    @Override
                    public Object call(TagEvent tagEvent) {
                        return tagEvent.event;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Pairs the tag with its payload so that every subscriber can filter the one shared stream.
     */
    private static class TagEvent {
        final String tag;
        final Object event;

        TagEvent(String tag, Object event) {
            this.tag = tag;
            this.event = event;
        }
    }
}
