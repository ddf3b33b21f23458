package com.solsavio.packingchecklistfrgoog.model;

import android.content.Context;

/**
 * The pending copy or move (1 copy, 2 move) of a list, a category or an item, waiting to be
 * pasted.
 */
public interface IPasteable {
    void setCopyOrMove(int copyOrMove);

    int getCopyOrMove();

    void setId(long id);

    long getId();

    void setName(String name);

    String getName();

    void setContext(Context context);
}
