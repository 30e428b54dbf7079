package live.cnr.cn.activity;

/**
 * Adds nothing to LiveActivity; all behaviour is inherited unchanged.
 */
public class LiveActivityLand extends LiveActivity{

}
