package unnamed;

/**
 * 回调接口
 *
 */
public interface Callback {
    /**
     * 回调结果
     */
    void onResult(ResultData result, int status);


}
