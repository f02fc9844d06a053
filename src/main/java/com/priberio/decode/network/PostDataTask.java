/*
 * Posts postData to postUrl when run and ignores the reply.
 */
package com.priberio.decode.network;

final class PostDataTask implements Runnable {
    String postUrl;
    String postData;


    @Override
    public void run() {
        HttpDataHleper.postStringData(postUrl,postData);
    }
}
