{"site": "com.telvatro.pay"}
