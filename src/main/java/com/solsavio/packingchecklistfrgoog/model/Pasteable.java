package com.solsavio.packingchecklistfrgoog.model;

import android.content.Context;

/**
 * What the three kinds of pasteable share; the subclass tells what was copied or moved.
 */
public abstract class Pasteable implements IPasteable {
    private int copyOrMove;
    private long id;
    private String name;
    private Context context;

    public int getCopyOrMove() {
        return copyOrMove;
    }

    public void setCopyOrMove(int copyOrMove) {
        this.copyOrMove = copyOrMove;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
