package com.drasavik.vidtubeapp.net.body;

/**
 * JSON body of POST /feedback/submit.
 */
public class FeedbackBody {
    private String feedback;

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
