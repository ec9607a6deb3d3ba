package com.umeng.fb;

import com.umeng.fb.d.m;

import java.util.List;

/**
 * Replacement for the feedback service's sync listener, a library that no registry serves.
 */
public interface d_2 {

    /**
     * @param list the developer's replies received by the sync
     */
    void a(List<m> list);

    /**
     * @param list the user's replies sent by the sync
     */
    void b(List<m> list);
}
