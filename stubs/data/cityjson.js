var returnCitySN = {"cip": "127.0.0.1", "cid": "440300", "cname": "广东省深圳市"};
