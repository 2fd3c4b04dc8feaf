// Stand-in for the app's API server: the broker's orders through their statuses, refunds, and the buyer's side of them, with their admin paths.
package cn.nortedex.stub.server;

class OrderApi {

    OrderApi(final StubServer server) {
    }
}
