package com.mx.torvazo.asynctask;
// SKELETON: behaviour comes with its owner's issue

import android.content.Context;

import com.mx.torvazo.Interceptor.AsyEvent;

public class UploadFile {

	public UploadFile(Context context, AsyEvent event) {
	}

	public void asyUploadImg(String path) {
	}

	public void asyUploadVideo(String videoContent, String videoLong, String videoImgUrl) {
	}
}
