/*
 * Retrofit callback that ignores both the response and any failure, for fire-and-forget requests.
 */
package com.zenrovik.ads.internal.core;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleCallback<T> implements Callback<T> {
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // ignore
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // ignore
    }
}
