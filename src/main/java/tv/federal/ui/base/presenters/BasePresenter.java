package tv.federal.ui.base.presenters;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import moxy.MvpPresenter;

import retrofit2.HttpException;

import tv.federal.BaseApplication;
import tv.federal.di.services.CoreServices;
import tv.federal.ui.base.views.BaseView;

public class BasePresenter<T extends BaseView> extends MvpPresenter<T> {
    protected CoreServices mCoreServices = new CoreServices();
    protected CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Fills mCoreServices from the application component, so the component must exist before any
     * presenter is created.
     */
    public BasePresenter() {
        BaseApplication.getAppComponent().inject(mCoreServices);
    }

    /**
     * IOException covers connectivity failures such as timeouts and unknown hosts. HttpException
     * covers non-2xx responses.
     */
    protected boolean isNetworkException(Throwable throwable) {
        return throwable instanceof IOException || throwable instanceof HttpException;
    }

    @Override
    public void onDestroy() {
        // After dispose, any subscription added to disposable is disposed immediately.
        disposable.dispose();
        super.onDestroy();
    }
}
