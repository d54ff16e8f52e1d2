package tv.federal.ui.base.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Базовый адаптер для списков
 *
 * @param <T> Тип ViewHolder'a
 */
public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Слушатель нажатий на элементы списка
     */
    protected OnItemClickListener mOnItemClickListener;

    /**
     * Only one listener is kept, and a new one replaces the old. Subclasses check for null before
     * calling it.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Слушатель нажатий на элементы списка
     */
    public interface OnItemClickListener {

        /**
         * Вызывается при нажатии на элемент
         *
         * @param view     нажатый элемент
         * @param position позиция
         */
        void onClick(View view, int position);
    }

}
