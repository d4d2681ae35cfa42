package com.telvinix.hgg_lebo.letool.bean;

/**
 * What comes with a LelinkHelper update: the device's name on connect, the reason on a failure or
 * an error, otherwise null.
 */
public class MessageDeatail {

    public String text;

    public MessageDeatail(String text) {
        this.text = text;
    }
}
