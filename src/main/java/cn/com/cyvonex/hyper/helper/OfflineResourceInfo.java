package cn.com.cyvonex.hyper.helper;

/**
 * One url loaded from local files, with the time passed to recorderUrlLoadEnd.
 */
public class OfflineResourceInfo {
    public OfflineResourceInfo(String url,long time){
        this.url = url ;
        this.time = time ;
    }
    public String url ;
    public long time ;
}
