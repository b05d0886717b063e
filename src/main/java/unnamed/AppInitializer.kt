// Stands in for the bootstrap SDK's initializer; there is nothing to start.
package unnamed

object AppInitializer {
    fun init(app: MobileApp, component: ApplicationComponent) {
    }
}
