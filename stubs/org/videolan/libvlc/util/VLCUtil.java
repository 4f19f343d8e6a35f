// Stand-in for libVLC's util.VLCUtil: the CPU description used to pick decoding options.
package org.videolan.libvlc.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class VLCUtil {

    public static class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        public float frequency; // MHz, -1 when unknown
        public float bogoMIPS; // -1 when unknown
        public int processors;
    }

    public static MachineSpecs getMachineSpecs() {
        MachineSpecs m = new MachineSpecs();
        for (String abi : Build.SUPPORTED_ABIS) {
            m.hasArmV6 |= abi.startsWith("armeabi");
            m.hasArmV7 |= abi.startsWith("armeabi-v7") || abi.startsWith("arm64");
            m.hasMips |= abi.startsWith("mips");
        }
        m.processors = Runtime.getRuntime().availableProcessors();
        float khz = readNumber("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
        m.frequency = khz < 0 ? -1 : khz / 1000;
        m.bogoMIPS = readNumber("/proc/cpuinfo", "bogomips");
        return m;
    }

    /** The number on the first line of the file that starts with the prefix (after a ':' if any), or -1. */
    private static float readNumber(String file, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.toLowerCase().startsWith(prefix))
                    return Float.parseFloat(line.substring(line.indexOf(':') + 1).trim());
            }
        } catch (Exception e) {
            // no such information on this system
        }
        return -1;
    }
}
