/*
 * Starts AsyncTasks on an executor chosen by Type and records a weak reference to each task under
 * its Activity and under its Fragment. Before an HttpTask starts, the params array is handed to it
 * and the host intent's "appqs" extra is copied into the string map at params[1]. If starting
 * fails, the task is cancelled, its listener is cleared and both records are removed.
 */
package com.alratec.flashlight.http;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskUtil {

    /**
     * WeakHashMap keys and WeakReference values mean this registry keeps neither a host nor a task
     * alive. The synchronized map guards single calls; check-then-put sequences also lock on
     * TaskUtil.class.
     */
    private static final Map<Activity, List<WeakReference<AsyncTask>>> activityTasks;
    private static final Map<Fragment, List<WeakReference<AsyncTask>>> fragmentTasks;

    static {
        activityTasks = Collections.synchronizedMap(new WeakHashMap<Activity, List<WeakReference<AsyncTask>>>());
        fragmentTasks = Collections.synchronizedMap(new WeakHashMap<Fragment, List<WeakReference<AsyncTask>>>());
    }

    private TaskUtil() {
    }

    /**
     * 在一个Activity或Fragment中执行task，并按宿主记录该task的弱引用；
     * 执行失败时取消该task并移除记录
     */
    public static <Params, Progress, Result> void executeTask(
            Activity activity,
            Fragment fragment,
            @NonNull Type taskType,
            AsyncTask<Params, Progress, Result> task,
            Params... params) {
        // Registration comes before execution so the catch path can undo it. A null host is
        // skipped inside addTasks, so passing only an activity or only a fragment works.
        addTask(activityTasks, activity, task);
        addTask(fragmentTasks, fragment, task);
        try {
            if (task instanceof HttpTask) {
                attachIntentParams(activity, fragment, (HttpTask) task, params);
            }

            // main_ui has no executor and goes to AsyncTaskCompat.executeParallel; every other
            // Type runs on its own executor, falling back to plain execute before Honeycomb.
            Executor executor = taskType.executor;
            if (executor == null) {
                AsyncTaskCompat.executeParallel(task, params);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(executor, params);
                } else {
                    task.execute(params);
                }
            }
        } catch (Exception e) {
            // Catches failures while starting the task, such as a ClassCastException from
            // params[1] or a task that was already executed. An HttpTask's listener hears of it
            // through onCancelled; the task is then cancelled and unregistered from both hosts.
            e.printStackTrace();
            if (task instanceof HttpTask) {
                ((HttpTask) task).deliverCancel(null);
            }
            // Cancels with interruption and drops an HttpTask's listener after deliverCancel, so
            // the listener hears only that one cancel.
            cancelTask(task);
            TaskUtil.removeTask(activityTasks, activity, task);
            TaskUtil.removeTask(fragmentTasks, fragment, task);
        }
    }

    @SuppressWarnings("unchecked")
    private static <Params> void attachIntentParams(
            Activity activity, Fragment fragment, HttpTask task, Params[] params) {
        // The task receives the same array object, so an "appqs" entry added below to the map at
        // params[1] is visible to it.
        task.setParams(params);
        Map<String, String> stringParams = null;
        if (params != null && params.length > 1) {
            stringParams = (Map<String, String>) params[1];
        }
        if (stringParams == null) {
            return;
        }
        // Without an activity, the fragment's host activity supplies the intent.
        if (activity == null) {
            activity = fragment != null ? fragment.getActivity() : null;
        }
        Intent intent = activity != null ? activity.getIntent() : null;
        if (intent == null) {
            return;
        }
        // Added only when the extra exists, and it replaces any "appqs" value already in the map.
        if (intent.hasExtra("appqs")) {
            stringParams.put("appqs", intent.getStringExtra("appqs"));
        }
    }

    private static void cancelTask(@NonNull AsyncTask task) {
        task.cancel(true);
        if (task instanceof HttpTask) {
            ((HttpTask) task).setListener(null);
        }
    }

    private static <T> void addTask(
            @NonNull Map<T, List<WeakReference<AsyncTask>>> taskRef, T key, AsyncTask task) {
        // Wraps the single task so one bulk method serves both paths.
        List<AsyncTask> taskList = new ArrayList<AsyncTask>();
        taskList.add(task);
        addTasks(taskRef, key, taskList);
    }

    private static <T> void addTasks(
            @NonNull Map<T, List<WeakReference<AsyncTask>>> tasksRef,
            @Nullable T key,
            @NonNull Collection<AsyncTask> tasks) {
        if (key == null) return;
        synchronized (TaskUtil.class) {
            List<WeakReference<AsyncTask>> taskRefs = null;
            // The first task for a host creates its list; the same task added twice gets two
            // entries.
            if (!tasksRef.containsKey(key)) {
                taskRefs = new ArrayList<WeakReference<AsyncTask>>();
                tasksRef.put(key, taskRefs);
            } else {
                taskRefs = tasksRef.get(key);
            }
            for (AsyncTask task : tasks) {
                taskRefs.add(new WeakReference<AsyncTask>(task));
            }
        }
    }

    private static <T> void removeTask(
            @NonNull Map<T, List<WeakReference<AsyncTask>>> tasksRef, T key, AsyncTask task) {
        List<AsyncTask> taskList = new ArrayList<AsyncTask>();
        taskList.add(task);
        removeTasks(tasksRef, key, taskList);
    }

    private static <T> void removeTasks(
            @NonNull Map<T, List<WeakReference<AsyncTask>>> tasksRef,
            @Nullable T key,
            @NonNull Collection<AsyncTask> tasks) {
        if (key == null) return;
        synchronized (TaskUtil.class) {
            List<WeakReference<AsyncTask>> taskRefs = tasksRef.get(key);
            if (taskRefs != null) {
                AsyncTask target;
                // Iterates backwards so removing an entry does not shift the entries still to be
                // visited. References whose task has been collected are pruned as well.
                for (int i = taskRefs.size() - 1; i >= 0; i--) {
                    target = taskRefs.get(i).get();
                    if (target == null || tasks.contains(target)) {
                        taskRefs.remove(i);
                    }
                }
                // Drops a host's entry once its list is empty.
                if (taskRefs.isEmpty()) {
                    tasksRef.remove(key);
                }
            }
        }
    }

    /**
     * main_ui runs on the parallel pool. other_ui, commit and advice each have a single-thread
     * executor, so tasks of one type run one at a time in order. background reuses other_ui's
     * executor, so those two types queue together; this works because other_ui is declared and
     * built first.
     */
    public enum Type {
        main_ui(null),
        other_ui(Executors.newSingleThreadExecutor()),
        commit(Executors.newSingleThreadExecutor()),
        background(other_ui.executor),
        advice(Executors.newSingleThreadExecutor());

        Executor executor;

        Type(Executor executor) {
            this.executor = executor;
        }
    }
}
