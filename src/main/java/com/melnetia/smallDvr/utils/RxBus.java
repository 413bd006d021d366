/*
 * Keeps, per tag, the list of subjects handed out by register. post looks the list up and calls
 * onNext on each subject in turn, and unregister removes one subject, dropping the tag once its
 * list is empty. getRxBus creates the single instance lazily. The map and the lists are concurrent
 * collections, so register, post and unregister may run on different threads.
 */
package com.melnetia.smallDvr.utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Tag-keyed event bus over RxJava subjects. Every register call gets its own subject; post
 * delivers the value to every subject registered under the tag, on the posting thread.
 */
public class RxBus {

    /**
     * volatile is needed for the double-checked locking in getRxBus, so another thread never sees
     * a half-built instance.
     */
    private static volatile RxBus instance;

    private final ConcurrentHashMap<Object, List<Subject>> subjectMapper = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus getRxBus() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public <T> Observable<T> register(Object tag) {
        List<Subject> subjectList = subjectMapper.get(tag);
        if (subjectList == null) {
            subjectList = new CopyOnWriteArrayList<>();
            // When two threads register a new tag at once, the one that loses putIfAbsent adopts
            // the winner's list, so neither subject is lost.
            List<Subject> old = subjectMapper.putIfAbsent(tag, subjectList);
            if (old != null) {
                subjectList = old;
            }
        }
        // The serialized wrapper hands posts from several threads to subscribers one at a time.
        Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());
        subjectList.add(subject);
        return subject;
    }

    public void unregister(Object tag, Observable observable) {
        List<Subject> subjects = subjectMapper.get(tag);
        if (subjects != null) {
            // Removal goes by equality, so the caller must pass the exact Observable that register
            // returned; any other object leaves the list unchanged.
            subjects.remove(observable);
            if (subjects.isEmpty()) {
                subjectMapper.remove(tag);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void post(Object tag, Object content) {
        List<Subject> subjectList = subjectMapper.get(tag);
        if (subjectList != null) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so an unregister made during
            // delivery does not disturb the loop. A tag with no registrations makes post do
            // nothing.
            for (Subject subject : subjectList) {
                subject.onNext(content);
            }
        }
    }
}
