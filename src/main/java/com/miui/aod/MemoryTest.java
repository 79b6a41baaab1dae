/*
 * Tracks when AodContainerView, StyleListItemView and AODView instances are garbage collected. For
 * each view type there is a ReferenceQueue, a map from weak references to Info records, and a
 * thread that takes the cleared references off its queue. Each thread removes the matching map
 * entry and logs the recorded size and the count of entries still being tracked. A reference
 * reaches its queue only if it was created with that queue, and the threads do nothing until they
 * are started.
 */
package com.miui.aod;

import android.util.Log;

import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.stylelist.StyleListItemView;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryTest {

    private static ReferenceQueue<AodContainerView> rq=new ReferenceQueue<>();
    /**
     * Concurrent maps, because their entries are removed on the watcher threads while other
     * threads may be adding them.
     */
    private static Map<WeakReference<AodContainerView>,Info> set=new ConcurrentHashMap<>();
    private static ReferenceQueue<StyleListItemView> rq2=new ReferenceQueue<>();
    private static Map<WeakReference<StyleListItemView>,Info> set2=new ConcurrentHashMap<>();
    private static ReferenceQueue<AODView> rq3=new ReferenceQueue<>();
    private static Map<WeakReference<AODView> ,Info> set3=new ConcurrentHashMap<>();


    /**
     * Data kept about each tracked view and printed when that view is collected.
     */
    public static class Info{
        public int size;
        public String name;
    }

    private static Thread mThread=new Thread(){
        @Override
        public void run() {
            super.run();
            try {
                while(true){

                    // Blocks until the collector enqueues a cleared reference; an interrupt ends
                    // the loop through the catch below.
                    WeakReference<AodContainerView>  ref= (WeakReference<AodContainerView>) rq.remove();
                    if(ref==null){
                        break;
                    }
                    // The weak reference itself is the map key, so the entry is matched by the
                    // reference object, not by the view it pointed to.
                    Info info=set.remove(ref);
                    Log.i("MemoryTest","remove "+info.size+"  "+info.name+" "+set.size());
                }
            } catch (InterruptedException e) {
            }
        }
    };

    private static Thread mThread2=new Thread(){
        @Override
        public void run() {
            super.run();
            try {
                while(true){

                    WeakReference<StyleListItemView>  ref= (WeakReference<StyleListItemView>) rq2.remove();
                    if(ref==null){
                        break;
                    }
                    Info info=set2.remove(ref);
                    // Unlike the first watcher, this log line leaves out the name.
                    Log.i("MemoryTest","remove "+info.size+"  "+set2.size());
                }
            } catch (InterruptedException e) {
            }
        }
    };

    private static Thread mThread3=new Thread(){
        @Override
        public void run() {
            super.run();
            try {
                while(true){

                    WeakReference<AODView>  ref= (WeakReference<AODView>) rq3.remove();
                    if(ref==null){
                        break;
                    }
                    Info info=set3.remove(ref);
                    Log.i("MemoryTest","remove "+info.size+"  "+set3.size());
                }
            } catch (InterruptedException e) {
            }
        }
    };
}
