package com.velbenix.recommend.reapp;

/**
 * Tap on a GenericAdapter row, by adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
