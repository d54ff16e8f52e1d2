package tv.federal.di.services.exceptions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.functions.Consumer;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import tv.federal.channels.R;
import tv.federal.utils.Utils;

/**
 * Обрабатывает ошибки, возникающие при запросах к api
 */
public abstract class ApiException implements Consumer<Throwable> {
    /**
     * Every error except UnknownHostException is recorded in Crashlytics. An unknown host is
     * treated as a connectivity problem, not a crash. The user-facing message then goes to call.
     */
    @Override
    public void accept(Throwable throwable) {
        if (!(throwable instanceof UnknownHostException)) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
        String error = buildErrorMessage(throwable);
        call(error);
    }

    /**
     * Вызываем метод с кастомной обработкой ошибки
     *
     * @param error Строка с описанием ошибки
     */
    public abstract void call(String error);

    /**
     * Парсит тип исключения для выборки данных об ошибке
     *
     * @param throwable Исключение
     * @return Строка с описанием ошибки, полученное из ресурсов
     */
    private String buildErrorMessage(Throwable throwable) {
        // Each exception type maps to a string resource. Because instanceof also matches
        // subclasses, subclasses of these types take the same branch. Anything else gets
        // error_default.
        String errorMsg;
        if (throwable instanceof HttpException) {
            errorMsg = Utils.getString(R.string.error_server_connection);
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof NoRouteToHostException) {
            errorMsg = Utils.getString(R.string.error_internet_connection);
        } else if (throwable instanceof UnknownHostException) {
            errorMsg = Utils.getString(R.string.error_internet_connection);
        } else if (throwable instanceof MalformedJsonException) {
            errorMsg = Utils.getString(R.string.error_internet_connection);
        } else {
            errorMsg = Utils.getString(R.string.error_default);
        }
        return errorMsg;
    }
}
