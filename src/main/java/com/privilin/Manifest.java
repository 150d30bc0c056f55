package com.privilin;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated. The name must stay the package name followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.privilin.permission.C2D_MESSAGE";
    }
}
