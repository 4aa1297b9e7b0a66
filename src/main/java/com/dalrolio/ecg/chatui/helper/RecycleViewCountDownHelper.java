/*
 * Tracks adapter positions that need a refresh every second, and drives one RxJava interval on the
 * main thread. On each tick, for every tracked position whose item view is laid out, it either
 * passes the view holder to a listener or asks the adapter to rebind that item. An
 * AdapterDataObserver, registered in the constructor, keeps the tracked positions in line with
 * inserts, removals and moves, and drops them all when the whole data set changes. Adding a
 * position starts the timer, which disposes itself on the first tick with nothing tracked. destroy
 * stops the timer and unregisters the observer.
 */
package com.dalrolio.ecg.chatui.helper;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chatui.adapter.ChatAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecycleViewCountDownHelper {

    /**
     * The observer shifts these markers in place. Because equals compares by value, a fresh
     * Index(pos) can find a stored one in contains and remove.
     */
    private List<Index> countDownPositions = new ArrayList<>();
    private OnTimeCollectListener mListener;
    private Disposable countDownTask;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter rvAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    public RecycleViewCountDownHelper(RecyclerView.Adapter rvAdapter, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.rvAdapter = rvAdapter;
        // The observer is kept in a field so that destroy can unregister it from the same adapter.
        rvAdapter.registerAdapterDataObserver(dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // After a full change, old positions mean nothing, so every marker is dropped.
                // Callers must add positions again, and the timer stops itself on its next tick.
                removeAllPosition();
                super.onChanged();
                Log.d("AdapterDataObserver", "onChanged");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Content changes do not move items, so the markers stay as they are.
                super.onItemRangeChanged(positionStart, itemCount);
                Log.d("AdapterDataObserver", "onItemRangeChanged startPos:" + positionStart + " count:" + itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                Log.d("AdapterDataObserver", "onItemRangeChanged startPos:" + positionStart + " count:" + itemCount+" payload:"+payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                //如果有比这次插入更大的坐标，则坐标统一后移 itemCount 个位置
                for (Index index : countDownPositions) {
                    // A marker at or after the insert point moves back by the number of inserted
                    // items. For example, inserting 2 at position 3 moves a marker at 3 to 5 and
                    // one at 7 to 9, while one at 2 stays.
                    if (index.index >= positionStart) {
                        index.index += itemCount;
                    }
                }
                super.onItemRangeInserted(positionStart, itemCount);
                Log.d("AdapterDataObserver", "onItemRangeInserted startPos:" + positionStart + " count:" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                //位于移除区间之后的标记往前移 itemCount 位，位于移除区间内的标记则移除
                for (int i = countDownPositions.size() - 1; i >= 0; i--) {
                    Index index = countDownPositions.get(i);
                    // For example, removing 2 items from position 3 moves a marker at 6 to 4,
                    // drops markers at 3 and 4, and leaves one at 2 unchanged.
                    if (index.index >= positionStart + itemCount) {
                        index.index -= itemCount;
                    } else if (index.index >= positionStart) {
                        removeCountDownPosition(index.index);
                    }
                }
                super.onItemRangeRemoved(positionStart, itemCount);
                Log.d("AdapterDataObserver", "onItemRangeRemoved startPos:" + positionStart + " count:" + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                Log.d("ItemMove", "frompos =" + fromPosition + " toPos =" + toPosition+" itemCount= "+itemCount);
                for (Index index : countDownPositions) {
                    // Markers in the moved range follow it; markers it passes over shift by
                    // itemCount.
                    if (index.index >= fromPosition && index.index < fromPosition + itemCount) {
                        // Moving 1 item from 2 to 5 sends a marker at 2 to 5, and markers at 3, 4
                        // and 5 to 2, 3 and 4. Moving 1 item from 5 to 2 sends 5 to 2, and 2, 3
                        // and 4 to 3, 4 and 5.
                        index.index += toPosition - fromPosition;
                    } else if (fromPosition < toPosition && index.index >= fromPosition + itemCount && index.index < toPosition + itemCount) {
                        index.index -= itemCount;
                    } else if (fromPosition > toPosition && index.index >= toPosition && index.index < fromPosition) {
                        index.index += itemCount;
                    }
                }
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                Log.d("AdapterDataObserver", "onItemRangeMoved");
            }
        });


    }

    public void setOnTimeCollectListener(OnTimeCollectListener listener) {
        this.mListener = listener;
    }

    /**
     * A position that is already tracked is ignored. Otherwise it is added, and the timer starts
     * if it is not running, including after it stopped itself.
     */
    public void addPosition2CountDown(int pos) {
        Index index = new Index(pos);
        if (!countDownPositions.contains(index)) {
            Log.d("CountDown", "新增pos-" + pos);
            countDownPositions.add(index);
            startCountDown();
        }
    }

    /**
     * Removes one marker equal to pos, if there is one. It does not stop the timer; the next tick
     * does that once the list is empty.
     */
    public void removeCountDownPosition(int pos) {
        Index index = new Index(pos);
        boolean result = countDownPositions.remove(index);
        Log.d("CountDown", "移除pos-" + pos + "result = " + result);
    }

    public void removeAllPosition() {
        countDownPositions.clear();
        Log.d("CountDown", "移除所有标记位置");
    }

    public void startCountDown() {
        // Keeps at most one interval running. A disposed task is replaced, so tracking can resume
        // after the list emptied.
        if (countDownTask == null || countDownTask.isDisposed()) {
            // The first tick fires immediately, then one fires every 1000 ms. Observable.interval
            // emits on RxJava's computation scheduler, so each tick is moved to the main thread
            // before views are touched.
            countDownTask = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            //定时任务
                            Log.d("倒计时--", "cur aLong= " + aLong);
                            // A tick may already be queued on the main thread when the task is
                            // disposed, so it is dropped here.
                            if (countDownTask.isDisposed()) {
                                return;
                            }
                            // Self-stop: with no markers left, the timer ends itself instead of
                            // ticking for nothing.
                            if (countDownPositions.isEmpty()) {
                                countDownTask.dispose();
                                return;
                            }
                            // Only positions whose view the layout manager currently holds are
                            // refreshed. Off-screen positions are skipped until they scroll back
                            // into view.
                            for (Index index : countDownPositions) {
                                //根据 position 获取指定的itemView
                                if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(index.index) != null) {
                                    if (mListener != null) {
                                        int layoutPosition = index.index;
                                        //如果 Adapter 为 ChatAdapter 根据 headView 个数对列表的 position 进行矫正
                                        if (rvAdapter instanceof ChatAdapter) {
                                            // With 2 headers, index 4 is looked up at
                                            // layout position 6. The listener still receives the
                                            // uncorrected index.
                                            layoutPosition += ((ChatAdapter) rvAdapter).getHeaderViewsCount();
                                        }
                                        // findViewHolderForLayoutPosition returns null when no
                                        // holder sits at that position, so the listener must
                                        // accept a null holder.
                                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(layoutPosition);
                                        mListener.onTimeCollect(viewHolder, index.index);
                                    } else {
                                        // With no listener, the adapter rebinds the item at the
                                        // tracked index as stored.
                                        rvAdapter.notifyItemChanged(index.index);
                                    }
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("倒计时异常", throwable.getMessage());
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    public void stopCountDown() {
        if (countDownTask != null && !countDownTask.isDisposed()) {
            countDownTask.dispose();
        }
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes changes what is tracked.
     */
    public List<Index> getAllRecordPos() {
        return countDownPositions;
    }

    /**
     * The timer is stopped before the fields are cleared, because a later tick would read
     * recyclerView and rvAdapter.
     */
    public void destroy() {
        stopCountDown();
        if (rvAdapter != null && dataObserver != null) {
            rvAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        dataObserver = null;
        mListener = null;
        countDownTask = null;
        recyclerView = null;
        rvAdapter = null;
    }

    public interface OnTimeCollectListener {
        void onTimeCollect(RecyclerView.ViewHolder viewHolder, int pos);
    }

    /**
     * A position marker that can change. It is compared by value, and the observer shifts it in
     * place.
     */
    static class Index {
        int index;

        public Index(int index) {
            this.index = index;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Index)) {
                return false;
            } else {
                Index other = (Index) obj;
                if (this == other) {
                    return true;
                } else {
                    return other.index == this.index;
                }
            }
        }

        @Override
        public int hashCode() {
            // Equal indices give equal hashes, as equals requires.
            return index * 128;
        }
    }
}
