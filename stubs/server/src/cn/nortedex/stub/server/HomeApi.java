// Stand-in for the app's API server: buyers' requests, grabbing, live requests and quotes, messages and notices, order marks, with their admin paths.
package cn.nortedex.stub.server;

class HomeApi {

    HomeApi(final StubServer server) {
    }
}
