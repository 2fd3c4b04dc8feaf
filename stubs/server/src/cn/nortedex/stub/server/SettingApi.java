// Stand-in for the app's API server: feedback and evaluations, with their admin paths.
package cn.nortedex.stub.server;

class SettingApi {

    SettingApi(final StubServer server) {
    }
}
