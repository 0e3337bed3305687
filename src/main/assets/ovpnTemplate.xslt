<?xml version="1.0" encoding="UTF-8"?>
<!-- openvpn client config from <configuration protocol="udp|tcp"><ips><ip destination="host port"/>...</ips></configuration> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text" encoding="UTF-8"/>
    <xsl:template match="/configuration">
        <xsl:text>client&#10;dev tun&#10;proto </xsl:text>
        <xsl:value-of select="@protocol"/>
        <xsl:text>&#10;</xsl:text>
        <xsl:for-each select="ips/ip">
            <xsl:text>remote </xsl:text>
            <xsl:value-of select="@destination"/>
            <xsl:text>&#10;</xsl:text>
        </xsl:for-each>
        <xsl:text>resolv-retry infinite&#10;nobind&#10;persist-key&#10;persist-tun&#10;redirect-gateway def1&#10;verb 3&#10;</xsl:text>
    </xsl:template>
</xsl:stylesheet>
