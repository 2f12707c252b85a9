package zenmemex.phonelawyer.customviews;

import android.content.Context;

import b4.d_2;

import com.bumptech.glide.Registry;

import app.util2.b0_2;

import w4.c_2;

public class GlideCache  implements c_2{
    @Override
    public void a(Context context, d_2 builder) {
        String downloadDir = b0_2.g(context,"picture").getPath();
        // 100 * 1000 * 1000 = 100,000,000, a decimal figure rather than 100 * 1024 * 1024.
        int cacheSize = 100 * 1000 * 1000;
        builder.i(new j4.d_2(downloadDir, cacheSize));
    }

    @Override
    public void b(Context context, b4.c_2 registry, Registry registry1) {

    }
}
