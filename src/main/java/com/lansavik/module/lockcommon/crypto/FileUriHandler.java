package com.lansavik.module.lockcommon.crypto;

import com.d.b.aa;
import com.d.b.ac;
import com.d.b.v;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileUriHandler extends ac {
    
    private static final int PREFIX_LENGTH = "filexm".length() + "://".length();
    
    @Override
    public boolean a(aa request) {
        return "filexm".equals(request.d.getScheme())
                && (!request.d.getPathSegments().isEmpty());
    }

    @Override
    public ac.a_2 a(aa request, int networkPolicy) 
            throws FileNotFoundException {
        String path = request.d.toString().substring(PREFIX_LENGTH);
        File file = new File(path);
        InputStream source = new FileInputStream(file);
        source = CryptoFiles.wrapStream(source, file.length());
        return new ac.a_2(source, v.d_2.DISK);
    }

}
