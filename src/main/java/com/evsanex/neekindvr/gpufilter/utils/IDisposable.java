/*
 * Declares a single no-argument dispose method for implementing classes to provide.
 */
package com.evsanex.neekindvr.gpufilter.utils;

public interface IDisposable {
    void dispose();
}
