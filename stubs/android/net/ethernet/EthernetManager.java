// Stand-in for the TV-box firmware's android.net.ethernet.EthernetManager (not in the SDK): a type only.
package android.net.ethernet;

public class EthernetManager {
}
