<?xml version="1.0"?>
<!-- Writes the parameters it receives to settings.txt in the folder its parameters name. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:redirect="http://xml.apache.org/xalan/redirect" extension-element-prefixes="redirect">
  <xsl:output method="text"/>
  <xsl:param name="XSL_PARAM_targetDirectoryPath"/>
  <xsl:param name="XSL_PARAM_SettingsBundleFolderPath"/>
  <xsl:param name="XSL_PARAM_TargetDirectoryPath"/>
  <xsl:param name="XSL_PARAM_applicationPackage"/>
  <xsl:param name="XSL_PARAM_FeatureXmlRelativePathInFAR"/>
  <xsl:param name="XSL_PARAM_applicationXliffBasePath"/>
  <xsl:param name="XSL_PARAM_ApplicationXliffBasePath"/>
  <xsl:param name="XSL_PARAM_FeatureArchiveUrlNodeSet" select="/.."/>
  <xsl:param name="XSL_PARAM_LocaleDataElements" select="/.."/>
  <xsl:template match="/">
    <xsl:variable name="dir" select="concat($XSL_PARAM_targetDirectoryPath, $XSL_PARAM_SettingsBundleFolderPath, $XSL_PARAM_TargetDirectoryPath)"/>
    <redirect:write file="{substring-after($dir, 'file:')}settings.txt">
      <xsl:value-of select="concat('dir=', $dir, '&#10;')"/>
      <xsl:value-of select="concat('package=', $XSL_PARAM_applicationPackage, '&#10;')"/>
      <xsl:value-of select="concat('featureXml=', $XSL_PARAM_FeatureXmlRelativePathInFAR, '&#10;')"/>
      <xsl:value-of select="concat('xliff=', $XSL_PARAM_applicationXliffBasePath, $XSL_PARAM_ApplicationXliffBasePath, '&#10;')"/>
      <xsl:for-each select="$XSL_PARAM_FeatureArchiveUrlNodeSet">
        <xsl:value-of select="concat(name(), '=', ., '&#10;')"/>
      </xsl:for-each>
      <xsl:for-each select="$XSL_PARAM_LocaleDataElements">
        <xsl:value-of select="concat(name(), '=', @oracleLocale, ' ', @androidLocale, '&#10;')"/>
      </xsl:for-each>
    </redirect:write>
  </xsl:template>
</xsl:stylesheet>
