package com.dravovio.rtxpro;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission name declared by the app.
     */
    public static final class permission {
        public static final String IMCHAT="com.rtx.permission.IMCHAT";
    }
}
