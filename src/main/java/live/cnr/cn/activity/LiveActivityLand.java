package live.cnr.cn.activity;

/**
 * Adds nothing to LiveVideoActivity; all behaviour is inherited unchanged.
 */
public class LiveActivityLand extends LiveVideoActivity{

}
