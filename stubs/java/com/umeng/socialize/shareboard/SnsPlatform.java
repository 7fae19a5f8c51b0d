// Stand-in for the Umeng social SDK (not available here): a platform on the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
