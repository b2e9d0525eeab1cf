package unnamed;

import cn.fenvatec.app.result.SearchDiseaseResult;

import com.dalritec.core.ui.BaseSimpleFragment;

/**
 * A row of the disease search: the disease's name; a tap tells the listener.
 */
public class DiseaseViewHolder extends BaseSimpleFragment.SimpleViewHolder {
    public interface OnDiseaseClickListener {
        void onDiseaseClick(SearchDiseaseResult.Disease disease);
    }

    private final DiseaseItemBinding mBinding;
    private final OnDiseaseClickListener mListener;
    private SearchDiseaseResult.Disease mDisease;

    public DiseaseViewHolder(DiseaseItemBinding binding, OnDiseaseClickListener listener) {
        super(binding.getRoot());
        mBinding = binding;
        mListener = listener;
        itemView.setOnClickListener(v -> {
            if (mListener != null && mDisease != null) {
                mListener.onDiseaseClick(mDisease);
            }
        });
    }

    public void bind(SearchDiseaseResult.Disease disease) {
        mDisease = disease;
        mBinding.diseaseName.setText(disease == null ? "" : disease.getName());
    }
}
