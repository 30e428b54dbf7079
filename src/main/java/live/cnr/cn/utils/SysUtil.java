/*
 * Parses the MemTotal line of /proc/meminfo into gigabytes by dividing kilobytes by 1024 twice, so
 * 3809036 kB gives about 3.63. A missing line, an unreadable file or an unparsable number yields
 * 0.
 */
package live.cnr.cn.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 系统信息
 */
public class SysUtil {

    /**
     * 总内存（GB），读自/proc/meminfo的MemTotal行（单位kB），读不到时为0
     */
    public static double getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // e.g. "MemTotal:        3809036 kB"
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) / 1024.0 / 1024.0;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
