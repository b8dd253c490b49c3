package com.lansavik.module.lockcommon.crypto;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileUriHandler extends RequestHandler {
    
    private static final int PREFIX_LENGTH = "filexm".length() + "://".length();
    
    @Override
    public boolean canHandleRequest(Request request) {
        return "filexm".equals(request.uri.getScheme())
                && (!request.uri.getPathSegments().isEmpty());
    }

    @Override
    public Result load(Request request, int networkPolicy) 
            throws FileNotFoundException {
        String path = request.uri.toString().substring(PREFIX_LENGTH);
        File file = new File(path);
        InputStream source = new FileInputStream(file);
        // The file's byte length is passed along with the raw stream.
        source = CryptoFiles.wrapStream(source, file.length());
        return new Result(source, Picasso.LoadedFrom.DISK);
    }

}
