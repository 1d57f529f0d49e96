// Stand-in for the virtual-app engine's minified constants (a8.e): the host package and the package
// of the engine's 64-bit extension plugin.
package a8

object e {
    const val PACKAGE_NAME = "com.hy.gb.pelsania.jqyxhz"
    const val EXT_PACKAGE_NAME = "com.hy.gb.pelsania.jqyxhz.ext"
}
