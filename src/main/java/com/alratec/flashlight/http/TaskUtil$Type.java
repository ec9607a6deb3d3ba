package com.alratec.flashlight.http;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum TaskUtil$Type {
    main_ui(null),
    other_ui(Executors.newSingleThreadExecutor()),
    commit(Executors.newSingleThreadExecutor()),
    /**
     * Shares other_ui's single thread, so background and other_ui tasks run one at a time
     * together.
     */
    background(other_ui.executor),
    advice(Executors.newSingleThreadExecutor());

    Executor executor;

    TaskUtil$Type(Executor executor) {
        this.executor = executor;
    }
}
