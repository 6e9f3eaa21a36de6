/*
 * Hands recorded audio chunks from a producer thread to a consumer thread through one
 * ReentrantLock and its notEmpty condition. addData appends a chunk and wakes one waiting taker.
 * addRecordFinish sets the finished flag and wakes the taker so it stops waiting. takeData blocks
 * only while the queue is empty and recording is still running. Here AudioRecordThread produces
 * and RecognitionThread consumes, ending once the flag is set and size reports zero.
 */
package com.quararex.voice.recognition.worker;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.quararex.version.Version;

public final class AudioDataQueue
{
    private boolean recordFinished;
    private Queue queue;
    private Lock lock;
    private Condition notEmpty;
    
    public AudioDataQueue()
    {
        super();
        this.recordFinished = false;
        this.lock = new ReentrantLock();
        this.notEmpty = this.lock.newCondition();
        this.queue = new LinkedList();
    }
    
    public final void addData(byte[] data)
    {
        this.lock.lock();
        try {
            this.queue.offer(data);
            this.notEmpty.signal();
        }
        catch (Throwable t) {
            this.lock.unlock();
            throw t;
        }
        this.lock.unlock();
    }
    
    public final void addRecordFinish()
    {
        if (Version.debugEnabled) {
            System.out.println("addRecordFinish in...");
        }
        this.lock.lock();
        try {
            this.recordFinished = true;
            this.notEmpty.signal();
        }
        catch (Throwable t) {
            this.lock.unlock();
            throw t;
        }
        this.lock.unlock();
        if (Version.debugEnabled) {
            System.out.println("addRecordFinish out... + mAddFinish= " + this.recordFinished);
        }
    }
    
    public final void clear()
    {
        this.queue.clear();
    }
    
    public final boolean isRecordFinished()
    {
        return this.recordFinished;
    }
    
    // waits for data unless recording has finished; may return null
    public final byte[] takeData()
    {
        this.lock.lock();
        try {
            // If recording has finished and nothing is queued, poll returns null at once; an
            // interrupt during the wait also ends in null, after the stack trace is printed.
            if (this.size() == 0 && !this.recordFinished) {
                this.notEmpty.await();
            }
            return (byte[]) this.queue.poll();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            this.lock.unlock();
        }
        return null;
    }
    
    public final int size()
    {
        return this.queue.size();
    }
}
