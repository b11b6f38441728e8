/*
 * Adapts an RxJava Observer of BaseResponse into two callbacks: onSuccess with the unwrapped data,
 * or onFailure with a ResultException.
 */
package app.net;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.brarinex.base.AppThread;
import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.model.BaseResponse;
import com.drasavik.vidtubeapp.net.ResultException;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;


public abstract class ResultCallback<T> implements Observer<BaseResponse<T>> {

    /**
     * The Disposable is not kept, so a subclass cannot cancel through this callback.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response.isSuccess()) {
            onSuccess(response.getData());
        } else {
            // An unsuccessful response keeps its code and passes its data, serialised back to
            // JSON, as the message.
            onFailure(new ResultException(response.getCode(), new Gson().toJson(response.getData())));
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ResultException) {
            ResultException ewrapper = (ResultException) e;
            // code 2: no network
            if (ewrapper.getCode() == 2) {
                ewrapper.setDesc(AppThread.getMainContext().getString(R.string.network_unavailable));
            }
            onFailure(ewrapper);
        } else {
            // Any other throwable is reported with code -3 and its own message, which may be null.
            onFailure(new ResultException(-3, e.getMessage()));
        }
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(@NonNull ResultException exception);
}
