/*
 * Same fields as RTCoreCordovaPlugin; a distinct type for parsing OEPE metadata records.
 */
package oracle.tools.maf.cordova;

class OepeCoreCordovaPlugin extends RTCoreCordovaPlugin {

}
