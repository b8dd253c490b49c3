package com.lansavik.onelocker.ui.fragment;

/** One question of the FAQ list with its answer. */
class FaqItem {
    String question;
    String answer;
}
