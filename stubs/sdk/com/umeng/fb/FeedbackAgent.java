/*
 * Stand-in for the analytics SDK's FeedbackAgent (no real SDK is served by any registry here).
 * It does no feedback or analytics work: there is no feedback service, it only says so.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
    private Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** No feedback service here: a short notice instead of the feedback screen. */
    public void startFeedbackActivity() {
        Toast.makeText(context, "Feedback is not available", Toast.LENGTH_SHORT).show();
    }
}
