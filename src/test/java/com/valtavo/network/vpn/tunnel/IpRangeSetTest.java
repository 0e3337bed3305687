/*
 * Checks that collapsing included and excluded IPv4 blocks yields only the included prefixes, and
 * that a more specific include inside an excluded block is kept.
 */
package com.valtavo.network.vpn.tunnel;

import static org.junit.Assert.assertEquals;

import com.valtavo.network.general.entities.Ipv4Subnet;

import org.junit.Test;

public class IpRangeSetTest {
    @Test
    public void collapseSplitsIncludedBlocksAroundExcludedOnes() {
        IpRangeSet routes = new IpRangeSet();
        routes.addEntry(new Ipv4Subnet("0.0.0.0", 0), true);
        routes.addEntry(new Ipv4Subnet("10.1.2.3", "255.0.0.0"), false);
        routes.addEntry(new Ipv4Subnet("10.8.0.0", 24), true);
        routes.addEntry(new Ipv4Subnet("172.16.0.0", 12), true);
        assertEquals("[0.0.0.0/5, 8.0.0.0/7, 10.8.0.0/24, 11.0.0.0/8, 12.0.0.0/6, 16.0.0.0/4, 32.0.0.0/3, 64.0.0.0/2, 128.0.0.0/1]",
                routes.collapse().toString());
    }
}
